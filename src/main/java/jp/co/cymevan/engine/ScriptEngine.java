/*
 * Interprets compiled scripts in a fixed number of slots, each with its own section code, read
 * position, jump table and 16-entry call stack. loadScript gets a script file through the host's
 * readAsset, caches it in a 62-entry symbol table and copies one labelled section into the first
 * free slot. releaseSlot frees a slot and drops its cached file once no reference bit remains.
 * runSlot runs 2-byte opcodes for one slot until a handler returns true, which yields until the
 * next call. Opcodes 0 to 25 are handled here and the rest go to handleOpcode. All slots share the
 * int, long and flag arrays, the actor grids and the single waitingFor field.
 */
package jp.co.cymevan.engine;

import java.io.UnsupportedEncodingException;

public abstract class ScriptEngine {
    protected TouchSurface host;
    /**
     * Picks the entry of the next switch table (opcode 5); the host sets it through setSwitchIndex
     * before the slot runs.
     */
    public int switchIndex = 0;
    public byte[] switchTargets;
    /**
     * Scratch space that each handler overwrites with the operands it decodes.
     */
    protected int[] operands = new int[20];
    protected String[] strings = new String[10];
    /**
     * symbolNames, symbolData and symbolRefs are parallel tables of 62 cached script files; a null
     * name marks a free entry.
     */
    private String[] symbolNames = new String[62];
    protected byte[][] symbolData = new byte[62][];
    /**
     * Bitmask of slots: bit n is set when slot n registered the entry, and releaseSlot clears it.
     */
    private int[] symbolRefs = new int[62];
    protected String decodedText = "";
    public int[] intVars;
    public int[] longVars;
    public int[] bitFlags;
    private int[] tmpArgs = new int[10];
    public int layer = 0;
    public int priority = 0;
    public boolean visible = false;
    public boolean mirrored = false;
    public int gridRows = 0;
    public int gridColumns = 0;
    public int cellWidth = 0;
    public int itemCount = 0;
    public int[] spacingX = new int[257];
    public int[] spacingY = new int[257];
    public int[] cellHeights = new int[257];
    public int gridState = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int actorIndex = 0;
    /**
     * -1 when no actor holds focus.
     */
    public int focusedIndex = -1;
    public int[] gridModes = new int[257];
    protected String[] slotNames = null;
    /**
     * Per slot, the return positions pushed by callSub, 16 deep.
     */
    private int[][] callStack;
    protected int[] callDepth;
    protected String[] slotLabels = null;
    /**
     * Per-slot frame countdown used by delayFrames.
     */
    private int[] waitCounter;
    public boolean[] slotActive = null;
    public int activeIndex = 0;
    protected int[] jumpCounts = null;
    protected int[][] jumpTable;
    protected byte[][] slotData;
    /**
     * Read position of each slot within its slotData.
     */
    public int[] slotPos = null;
    /**
     * -2 means no wait is pending; 0 or more is the slot a waitCondition waits for; -1 means that
     * slot has ended or could not be started.
     */
    public int waitingFor;
    public ScrollGrid[] actors;
    public int slotCount;
    private int activeCount = 0;

    public ScriptEngine(TouchSurface host, int slotCount, int[] intVars, int[] longVars, int[] bitFlags, ScrollGrid[] actors) {
        this.host = host;
        this.intVars = intVars;
        this.longVars = longVars;
        this.bitFlags = bitFlags;
        this.actors = actors;
        this.intVars[3] = 22;
        this.slotCount = slotCount;
        this.activeCount = 0;
        this.waitingFor = -2;
        this.slotNames = new String[slotCount];
        this.slotLabels = new String[slotCount];
        this.slotActive = new boolean[slotCount];
        this.jumpCounts = new int[slotCount];
        this.jumpTable = new int[slotCount][];
        this.slotData = new byte[slotCount][];
        this.slotPos = new int[slotCount];
        this.callStack = new int[slotCount][16];
        this.callDepth = new int[slotCount];
        this.waitCounter = new int[slotCount];
        // Only the first 256 of the 257 per-state entries get defaults: cell height 80, spacingX
        // 10, spacingY 15, mode 0.
        for (int i = 0; i < 256; i++) {
            this.gridModes[i] = 0;  this.cellHeights[i] = 80;  this.spacingX[i] = 10;  this.spacingY[i] = 15;
        }
    }

    // Loads the section labelled "label" of script "name" into the first free slot.
    public int loadScript(String name, String label) {
        int[] header = new int[5];
        int slot;
        try {
            for (slot = 0; slot < this.slotCount; slot++) {
                if (!this.slotActive[slot]) {
                    // With load set, an unknown name is read through the host and registered with
                    // this slot's bit; a failed registration gives -1, the next line throws, and
                    // the catch returns -1.
                    int symbol = findSymbol(name, slot, true);
                    byte[] data = this.symbolData[symbol];

                    this.slotNames[slot] = name;
                    this.slotLabels[slot] = label;

                    // Layout: one count byte, that many newline-ended GBK label lines, then a
                    // 6-byte entry per label (4-byte offset, 2-byte size). A count byte above 127
                    // turns negative, so no label is read and the load fails.
                    byte labelCount = (byte) TouchSurface.readInt(data, 0, 1);
                    int offset = 1;

                    int labelIndex = -1;
                    for (int m = 0; m < labelCount; m++) {
                        offset = readLine(data, offset);
                        // With a duplicated label, the last match wins.
                        if (label.equals(this.decodedText)) labelIndex = m;
                    }

                    // A label that the table lacks loads nothing: -1, as when every slot is busy.
                    if (labelIndex < 0) break;
                    // The entry of label m lies 6*m bytes after the end of the label lines; for
                    // example offset 30 and m 2 give entry 42.
                    int entry = 6 * labelIndex + offset;
                    header[1] = TouchSurface.readInt(data, entry, 4);
                    int sizePos = entry + 4;
                    header[2] = TouchSurface.readInt(data, sizePos, 2) & 0xFFFF;

                    // header[0] stays 0, so this reduces to offset + header[1] - 1, the section
                    // start counted from the last byte of the label lines; offset 30 and header[1]
                    // 100 give pos 129.
                    int pos = 6 * header[0] - 6 * labelIndex - 6 + (sizePos + 2) + (header[1] - (6 * header[0] + 1));

                    // The section begins with a signed 2-byte jump count and that many signed
                    // 2-byte code positions, which the jump and call opcodes index.
                    this.jumpCounts[slot] = ((short) TouchSurface.readInt(data, pos, 2));
                    this.jumpTable[slot] = null;
                    this.jumpTable[slot] = new int[this.jumpCounts[slot]];

                    pos += 2;
                    for (int n = 0; n < this.jumpCounts[slot]; n++) {
                        this.jumpTable[slot][n] = (short) TouchSurface.readInt(data, pos, 2);
                        pos += 2;
                    }

                    this.slotData[slot] = null;
                    // The rest of the section's header[2] bytes is code: size 50 with 4 jumps
                    // leaves 50 - 10 = 40 bytes, copied from just past the jump table.
                    this.slotData[slot] = new byte[header[2] - (this.jumpCounts[slot] * 2 + 2)];

                    System.arraycopy(data, pos, this.slotData[slot], 0, header[2] - (this.jumpCounts[slot] * 2 + 2));

                    // Execution starts at code offset 0 with an empty call stack.
                    this.slotPos[slot] = 0;
                    this.slotActive[slot] = true;
                    this.callDepth[slot] = 0;
                    return slot;
                }
            }
            // Reached when no inactive slot exists.
            slot = -1;
        } catch (Exception e) {
            slot = -1;
        }
        return slot;
    }

    public void setSwitchIndex(int switchIndex) {
        this.switchIndex = switchIndex;
    }

    // Decodes the line starting at "start" into decodedText; returns the position after the newline.
    protected int readLine(byte[] data, int start) {
        int pos = start;
        for (; ; ) {
            try {
                // Byte 10 is the newline that ends each label line.
                if (Math.abs(data[pos] & 0xFF) == 10) {
                    this.decodedText = new String(data, start, pos - start, "GBK");
                    break;
                }
            } catch (Exception e) {
                // Running off the end of the array stops the scan and leaves decodedText
                // unchanged.
                break;
            }
            pos++;
        }
        // Returns one past the newline, the start of the next line.
        return pos + 1;
    }

    public int countActive() {
        // Recounts from scratch on each call, so the field is only current right after it.
        int i = this.activeCount = 0; for (int j = this.slotCount; i < j; i++) {
            if (this.slotActive[i]) {
                this.activeCount += 1;
            }
        }
        return this.activeCount;
    }

    // Reads a big-endian value of "length" bytes from the active slot.
    public int readUnsigned(int length) {
        int value = 0;
        for (int j = 0; j < length; j++)
            value = value << 8 | this.slotData[this.activeIndex][(this.slotPos[this.activeIndex] + j)] & 0xFF;
        // Advances past the bytes read, so each operand read consumes its bytes.
        this.slotPos[this.activeIndex] += length;
        return value;
    }

    public void configure(int layer, boolean visible, int priority) {
        this.priority = priority;
        this.layer = layer;
        this.visible = visible;
    }

    public void clearSymbol(int index) {
        this.symbolNames[index] = null;
        this.symbolData[index] = null;
        this.symbolRefs[index] = 0;
    }

    public void releaseSlot(int slot) {
        this.jumpCounts[slot] = 0;
        this.jumpTable[slot] = null;
        this.slotData[slot] = null;
        this.slotActive[slot] = false;

        // Without load, a name with no cached entry returns -1 and the cache is left alone.
        int symbol = findSymbol(this.slotNames[slot], slot, false);
        if (symbol >= 0) {
            // XOR with all ones inverts the mask, so only this slot's bit is cleared.
            this.symbolRefs[symbol] &= (1 << slot ^ 0xFFFFFFFF);
            if (this.symbolRefs[symbol] == 0)
                clearSymbol(symbol);
        }
    }

    public int runUnmasked(int mask) {
        // Runs each active slot whose bit in mask is clear; mask 0b101 skips slots 0 and 2.
        // Returns how many ran.
        int count = 0; for (int j = 0; j < this.slotCount; j++)
            if (this.slotActive[j] && ((1 << j & mask) == 0)) {
                runSlot(j);  count++;
            }
        return count;
    }

    public abstract void handleMessage(String name, String argument);

    public void applyActorState(int first, int second) {
        // gridState selects the cell height, gaps and mode from the per-state tables.
        this.actors[this.actorIndex].allocate(this.itemCount, first, second);
        this.actors[this.actorIndex].setState(this.gridState);
        this.actors[this.actorIndex].setOrigin(this.offsetX, this.offsetY);
        this.actors[this.actorIndex].setCellSize(this.cellWidth, this.cellHeights[this.gridState]);
        this.actors[this.actorIndex].setGrid(this.gridRows, this.gridColumns);
        this.actors[this.actorIndex].setGap(this.spacingX[this.gridState], this.spacingY[this.gridState]);
        this.actors[this.actorIndex].setMode(this.gridModes[this.gridState]);
        this.actors[this.actorIndex].changed = this.mirrored;
    }

    public boolean jumpIfSet(int target, int flag) {
        if (isFlagSet(flag)) {
            // Jumps by index into the slot's jump table; returning false keeps the slot running.
            this.slotPos[this.activeIndex] = this.jumpTable[this.activeIndex][target];
        }
        return false;
    }

    public abstract boolean handleOpcode(int opcode);

    /**
     * Takes a 2-byte frame count. The first pass loads the counter and rewinds to the opcode.
     * Later passes count down, and at zero they step over the operand and the code moves on. Every
     * pass yields. A count of 0 moves on at the first pass.
     */
    public boolean delayFrames() {
        // Trace for a count of 3: the first pass loads 3 and steps back over both operand and
        // opcode; passes two to four bring it to 2, 1 and 0, and the last one adds 2 to skip the
        // operand.
        if (this.waitCounter[this.activeIndex] > 0) {
            this.waitCounter[this.activeIndex] -= 1;
            if (this.waitCounter[this.activeIndex] <= 0) {
                this.slotPos[this.activeIndex] += 2;
                return true;
            }
        } else {
            this.waitCounter[this.activeIndex] = readUnsigned(2);
            if (this.waitCounter[this.activeIndex] == 0) return true;
            this.slotPos[this.activeIndex] -= 2;
        }
        this.slotPos[this.activeIndex] -= 2;
        return true;
    }

    public boolean finishLoad() {
        this.strings[0] = readString();
        this.strings[1] = readString();
        this.operands[0] = ((short) readUnsigned(2));
        // Starts the named section in a new slot, or gets -1 when the flag test or the load fails.
        int slot = resolveSlot(this.strings[0], this.strings[1], this.operands[0]);
        // A waitCondition waiting on this slot moves its wait to the replacement slot.
        if (this.waitingFor == this.activeIndex) {
            this.waitingFor = slot;
        }
        // This slot is freed only after its operands are read; returning true yields.
        releaseSlot(this.activeIndex);
        return true;
    }

    public boolean callSub() {
        this.operands[0] = readUnsigned(1);
        this.operands[1] = ((short) readUnsigned(2));
        // Flag 0 makes the call unconditional; a negative flag calls when that flag is clear.
        if ((this.operands[1] == 0) || (isFlagSet(this.operands[1]))) {
            // Saves the position after the operands, which returnSub restores; the stack holds 16
            // entries per slot.
            this.callStack[this.activeIndex][this.callDepth[this.activeIndex]] = this.slotPos[this.activeIndex];
            this.callDepth[this.activeIndex] += 1;
            this.slotPos[this.activeIndex] = this.jumpTable[this.activeIndex][this.operands[0]];
        }
        return false;
    }

    public String readString() {
        // Format: a 2-byte length, then that many GBK bytes; the position moves past them even
        // when decoding fails.
        int length = readUnsigned(2);
        String str = "-";
        try {
            str = new String(this.slotData[this.activeIndex], this.slotPos[this.activeIndex], length, "GBK");
        }
        catch (UnsupportedEncodingException ignored) {
        }
        this.slotPos[this.activeIndex] += length;
        return str;
    }

    public boolean returnSub() {
        if (this.callDepth[this.activeIndex] <= 0) {
            // A return with nothing on the stack restarts the slot's code from offset 0.
            this.slotPos[this.activeIndex] = 0;
        }
        else {
            this.callDepth[this.activeIndex] -= 1;
            this.slotPos[this.activeIndex] = this.callStack[this.activeIndex][this.callDepth[this.activeIndex]];
        }
        return false;
    }

    public boolean copyLongToInt() {
        this.operands[0] = readUnsigned(2);
        this.intVars[this.operands[0]] = this.longVars[readUnsigned(2)];
        return false;
    }

    public boolean switchTable() {
        // Reads a count and that many 1-byte jump-table indexes, so after masking each entry is 0
        // to 255.
        int count = readUnsigned(2);
        this.switchTargets = new byte[count];
        for (int j = 0; j < count; j++) {
            this.switchTargets[j] = ((byte) readUnsigned(1));
        }
        // The branch index is chosen by switchIndex, which the host sets through setSwitchIndex.
        this.slotPos[this.activeIndex] = this.jumpTable[this.activeIndex][(this.switchTargets[this.switchIndex] & 0xFF)];
        this.switchTargets = null;
        return false;
    }

    public boolean setLongVar() {
        this.operands[0] = readUnsigned(2);
        this.longVars[this.operands[0]] = readUnsigned(4);
        return false;
    }

    public boolean finishSlot() {
        // Lets a waiting waitCondition see that its slot has ended.
        if (this.activeIndex == this.waitingFor) {
            this.waitingFor = -1;
        }
        releaseSlot(this.activeIndex);
        return true;
    }

    public boolean clearFlag(int flag) {
        // Flag n lives in word n/32, bit n%32: flag 37 is bit 5 of word 1. The inverted bit clears
        // only that flag.
        this.bitFlags[(flag / 32)] &= (1 << (flag & 0x1F) ^ 0xFFFFFFFF);
        return false;
    }

    public boolean addIntClamped() {
        // Operands: 2-byte variable index, 4-byte delta, 4-byte minimum, 4-byte maximum; 5 plus 10
        // with bounds 0 and 12 ends at 12.
        this.operands[0] = readUnsigned(2);
        this.intVars[this.operands[0]] += readUnsigned(4);
        this.operands[1] = readUnsigned(4);
        this.operands[2] = readUnsigned(4);
        // The minimum is applied first, so when the minimum exceeds the maximum the maximum wins.
        if (this.intVars[this.operands[0]] < this.operands[1])
            this.intVars[this.operands[0]] = this.operands[1];
        if (this.intVars[this.operands[0]] > this.operands[2])
            this.intVars[this.operands[0]] = this.operands[2];
        return false;
    }

    public boolean copyIntToLong() {
        this.operands[0] = readUnsigned(2);
        this.longVars[this.operands[0]] = this.intVars[readUnsigned(2)];
        return false;
    }

    public boolean dispatchPair() {
        this.strings[0] = readString();
        this.strings[1] = readString();
        // dispatchMessage returns true, so this instruction yields.
        return dispatchMessage(this.strings[0], this.strings[1]);
    }

    public boolean jumpIfIntInRange() {
        this.operands[0] = readUnsigned(2);
        this.operands[1] = readUnsigned(4);
        this.operands[2] = readUnsigned(4);
        // The range is inclusive at both ends.
        if ((this.intVars[this.operands[0]] >= this.operands[1]) && (this.intVars[this.operands[0]] <= this.operands[2])) {
            this.slotPos[this.activeIndex] = this.jumpTable[this.activeIndex][readUnsigned(1)];
        } else {
            // The target byte is read on both paths so the position lands on the next opcode.
            readUnsigned(1);
        }
        return false;
    }

    public boolean copyInt() {
        this.operands[0] = readUnsigned(2);
        this.intVars[this.operands[0]] = this.intVars[readUnsigned(2)];
        return false;
    }

    public boolean addLongClamped() {
        this.operands[0] = readUnsigned(2);
        // Same operand layout and clamping as addIntClamped, applied to longVars.
        this.longVars[this.operands[0]] += readUnsigned(4);
        this.operands[1] = readUnsigned(4);
        this.operands[2] = readUnsigned(4);
        if (this.longVars[this.operands[0]] < this.operands[1])
            this.longVars[this.operands[0]] = this.operands[1];
        if (this.longVars[this.operands[0]] > this.operands[2])
            this.longVars[this.operands[0]] = this.operands[2];
        return false;
    }

    public boolean dispatchMessage(String name, String argument) {
        handleMessage(name, argument);
        return true;
    }

    // Waits until the slot started by this instruction has finished.
    public boolean waitCondition() {
        // Still waiting: step back to the opcode and yield, so the next run tests again.
        if (this.waitingFor >= 0) {
            this.slotPos[this.activeIndex] -= 2;
            return true;
        } else if (this.waitingFor == -1) {
            readString();
            readString();
            readUnsigned(2);
            this.waitingFor = -2;
            return false;
        }
        else {
            // First pass: start the slot, then rewind to the opcode. Returning false makes runSlot
            // re-read this opcode at once, which then yields if the slot started, or moves on when
            // resolveSlot gave -1.
            int pos = this.slotPos[this.activeIndex];
            this.strings[0] = readString();
            this.strings[1] = readString();
            this.operands[0] = ((short) readUnsigned(2));
            this.waitingFor = resolveSlot(this.strings[0], this.strings[1], this.operands[0]);
            this.slotPos[this.activeIndex] = pos;
            this.slotPos[this.activeIndex] -= 2;
        }
        return false;
    }

    public boolean defineSymbol() {
        this.strings[0] = readString();
        this.strings[1] = readString();
        this.operands[0] = ((short) readUnsigned(2));
        // Starts the section in a new slot without waiting; the slot number is dropped and this
        // slot keeps running.
        resolveSlot(this.strings[0], this.strings[1], this.operands[0]);
        return false;
    }

    public boolean setFlag(int flag) {
        // Same word and bit layout as clearFlag.
        this.bitFlags[(flag / 32)] |= 1 << (flag & 0x1F);
        return false;
    }

    /**
     * Reads in this order: actor, state, mirror, origin, cell width, grid, item count, the item
     * names, then the region names. The operands must follow that order.
     */
    public boolean loadActor() {
        this.actorIndex = readUnsigned(1);
        this.gridState = readUnsigned(1);
        this.mirrored = readUnsigned(1) == 1;
        this.offsetX = readUnsigned(2);
        this.offsetY = readUnsigned(2);
        this.cellWidth = readUnsigned(2);
        this.gridRows = readUnsigned(1);
        this.gridColumns = readUnsigned(1);
        this.itemCount = readUnsigned(1);

        // The grid gets its size and layout before the item and region names are added.
        applyActorState(1, 1);

        for (int i = 0; i < this.itemCount; i++)
            this.actors[this.actorIndex].addItem(-1, readString());

        // The region count follows the item names in the operand stream.
        this.operands[0] = readUnsigned(1);
        this.actors[this.actorIndex].allocateRegions(this.operands[0]);
        for (int i = 0; i < this.operands[0]; i++) {
            this.actors[this.actorIndex].setRegion(i, readString(), i);
        }
        return false;
    }

    public boolean selectActor(int index) {
        // Returning true yields the slot.
        this.focusedIndex = index;
        this.actors[this.focusedIndex].enable();
        return true;
    }

    // Executes the slot's instructions until one of them yields.
    public boolean runSlot(int slot) {
        // An inactive slot runs nothing and returns false; otherwise the result is true.
        if (!this.slotActive[slot]) {
            return false;
        }
        this.activeIndex = slot;
        boolean finished = false;
        while (!finished) {
            int opcode = readUnsigned(2);
            switch (opcode) {
                // Opcode 0 yields; its 2 bytes are already consumed, so the next run starts after
                // it.
                case 0: finished = true;  break;
                case 1: finished = finishSlot();  break;
                // Opcodes 2, 10, 11, 24 and 25 decode their operands here; their flag operands are
                // signed 16-bit.
                case 2: this.operands[0] = readUnsigned(1);  this.operands[1] = ((short) readUnsigned(2));  finished = jumpIfSet(this.operands[0], this.operands[1]);  break;
                case 3: finished = callSub();  break;
                case 4: finished = returnSub();  break;
                case 5: finished = switchTable();  break;
                case 6: finished = defineSymbol();  break;
                case 7: finished = finishLoad();  break;
                case 8: finished = waitCondition();  break;
                case 9: finished = delayFrames();  break;
                case 10: this.operands[0] = ((short) readUnsigned(2));  finished = setFlag(this.operands[0]);  break;
                case 11: this.operands[0] = ((short) readUnsigned(2));  finished = clearFlag(this.operands[0]);  break;
                case 12: finished = setIntVar();  break;
                case 13: finished = setLongVar();  break;
                case 14: finished = jumpIfIntInRange();  break;
                case 15: finished = jumpIfLongInRange();  break;
                case 16: finished = copyLongToInt();  break;
                case 17: finished = copyIntToLong();  break;
                case 18: finished = copyInt();  break;
                case 19: finished = copyLong();  break;
                case 20: finished = addIntClamped();  break;
                case 21: finished = addLongClamped();  break;
                case 22: finished = dispatchPair();  break;
                case 23: finished = loadActor();  break;
                case 24: this.tmpArgs[0] = readUnsigned(1);  finished = selectActor(this.tmpArgs[0]);  break;
                case 25: this.tmpArgs[0] = readUnsigned(1);  finished = releaseActor(this.tmpArgs[0]);  break;
                // Other opcodes go to the subclass, whose result decides whether to yield.
                default: finished = handleOpcode(opcode);
            }
        }
        return true;
    }

    // A negative flag number tests that the flag is cleared; 0 is always true.
    public boolean isFlagSet(int flag) {
        boolean holds = true;

        if (flag == 0) return holds;
        if (flag > 0) {
            if ((this.bitFlags[(flag / 32)] & 1 << (flag & 0x1F)) == 0) {
                holds = false;
            }
        }
        else {
            // Flag -37 holds when bit 5 of word 1 is clear.
            int i = flag * -1;
            if (0 != (this.bitFlags[(i / 32)] & 1 << (i & 0x1F))) {
                holds = false;
            }
        }

        return holds;
    }

    public boolean releaseActor(int index) {
        this.actors[index].disable();
        if (this.focusedIndex == index) {
            this.focusedIndex = -1;
        }
        return true;
    }

    public boolean setIntVar() {
        this.operands[0] = readUnsigned(2);
        // Stores a 4-byte value; a value with the top bit set becomes negative.
        this.intVars[this.operands[0]] = readUnsigned(4);
        return false;
    }

    public boolean jumpIfLongInRange() {
        this.operands[0] = readUnsigned(2);
        this.operands[1] = readUnsigned(4);
        this.operands[2] = readUnsigned(4);
        // Same layout and inclusive test as jumpIfIntInRange, applied to longVars.
        if ((this.longVars[this.operands[0]] >= this.operands[1]) && (this.longVars[this.operands[0]] <= this.operands[2])) {
            this.slotPos[this.activeIndex] = this.jumpTable[this.activeIndex][readUnsigned(1)];
        } else {
            readUnsigned(1);
        }
        return false;
    }

    public boolean copyLong() {
        this.operands[0] = readUnsigned(2);
        this.longVars[this.operands[0]] = this.longVars[readUnsigned(2)];

        return false;
    }

    protected int findSymbol(String name, int slot, boolean load) {
        // Linear search over the 62 cache entries by exact name.
        for (int i = 0; i < 62; i++) {
            if (this.symbolNames[i] != null)
            {
                if (this.symbolNames[i].equals(name))
                {
                    return i;
                }
            }
        }
        if (!load) return -1;
        // The host supplies the file bytes; the new entry is marked as used by this slot.
        return registerSymbol(name, this.host.readAsset(name), slot);
    }

    private int resolveSlot(String name, String label, int flag) {
        String str = name;
        // A nonzero flag must hold under isFlagSet, or nothing is loaded.
        if (flag != 0) {
            if (!isFlagSet(flag)) {
                return -1;
            }
        }
        // An empty name means the active slot's own script file.
        if (str.equals("")) {
            str = this.slotNames[this.activeIndex];
        }

        return loadScript(str, label);
    }

    private int registerSymbol(String name, byte[] data, int slot) {
        int result = -1;
        if (name != null && !name.equals("")) {
            for (int j = 0; j < 62; j++) {
                // Takes the first free entry; with all 62 taken, or a null or empty name, the
                // result is -1.
                if (this.symbolNames[j] == null || this.symbolNames[j].equals("")) {
                    this.symbolNames[j] = name;
                    this.symbolData[j] = data;
                    this.symbolRefs[j] |= 1 << slot;
                    return j;
                }
            }
        }
        return result;
    }
}
