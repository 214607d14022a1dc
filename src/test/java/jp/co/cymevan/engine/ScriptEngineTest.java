package jp.co.cymevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs src/test/res/drawable/engine_script (75 bytes, two labels INTRO and MAIN). MAIN sets flag 5,
 * clears flag 33, sets intVars[1] = 7, jumps on flag 5 over "intVars[2] = 99", sends the
 * message ("show", "hi"), which yields, and then ends the slot.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {

    static class Vm extends ScriptEngine {
        final List<String> messages = new ArrayList<>();

        Vm(int slots) {
            super(new TouchSurface(RuntimeEnvironment.getApplication(), 40), slots, new int[4], new int[1], new int[2], null);
        }

        @Override
        public void handleMessage(String name, String argument) {
            messages.add(name + "/" + argument);
        }

        @Override
        public boolean handleOpcode(int opcode) {
            return false;
        }
    }

    @Test
    public void runsFlagsVariablesJumpAndMessage() {
        Vm vm = new Vm(1);
        vm.bitFlags[1] = 1 << 1; // flag 33, which the script clears
        int slot = vm.loadScript("engine_script", "MAIN");
        assertEquals(0, slot);

        assertTrue(vm.runSlot(slot)); // runs until the message yields
        assertEquals(1 << 5, vm.bitFlags[0]);
        assertEquals(0, vm.bitFlags[1]);
        assertEquals(7, vm.intVars[1]);
        assertEquals("the jump skips intVars[2] = 99", 0, vm.intVars[2]);
        assertEquals(Arrays.asList("show/hi"), vm.messages);
        assertTrue(vm.slotActive[slot]);

        assertEquals(1, vm.runUnmasked(0)); // the end opcode frees the slot
        assertFalse(vm.slotActive[slot]);
        assertEquals(0, vm.runUnmasked(0));
        assertEquals(1, vm.messages.size());
    }

    @Test
    public void loadScriptReturnsMinusOneWhenEverySlotIsBusy() {
        Vm vm = new Vm(2);
        assertEquals(0, vm.loadScript("engine_script", "INTRO"));
        assertEquals(1, vm.loadScript("engine_script", "MAIN"));
        assertEquals(-1, vm.loadScript("engine_script", "MAIN"));
    }

    @Test
    public void zeroFrameDelayMovesOn() {
        Vm vm = new Vm(1);
        vm.slotData[0] = new byte[] { 0, 0 }; // the delay's frame count, 0
        vm.slotPos[0] = 0;
        assertTrue(vm.delayFrames());
        assertEquals("past the operand", 2, vm.slotPos[0]);
    }
}
