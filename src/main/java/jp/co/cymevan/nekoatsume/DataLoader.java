/*
 * Parses game data tables from the script stream into the GameScreen's arrays. handleOpcode, an
 * override of the engine's hook, treats opcode 1000 as a data load: it reads a section number and
 * loadSection fills section 0 (texts, text rows, layouts, triplets), 1 (column values and cats), 2
 * (goods, spots, achievements, animations), 3 (shop lists) or 4 (treasures). Most lists are
 * id-keyed records ended by a value that is negative after the cast to byte or short, so the
 * stream must match this read order field for field. Section 3 reads goodsCategories from section
 * 2, so 2 must load first. handleMessage forwards string pairs to the screen's scriptWindow.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.ScriptEngine;
import jp.co.cymevan.engine.TouchSurface;

public class DataLoader extends ScriptEngine {
    /**
     * The screen whose arrays every section fills; the loader keeps no parsed tables of its own.
     */
    GameScreen data;
    /**
     * Slot 0 holds the id or type just read; slots 1 and 2 hold counts and write positions, which
     * sections 1, 3 and 4 reset before use.
     */
    private int[] scratch;
    private String[] names;
    jp.co.cymevan.engine.GlCanvas graphics;

    /**
     * Hands the screen's touch input, cat positions, flag bits and cat sprites to the engine
     * constructor, then keeps the screen and its canvas.
     */
    public DataLoader(GameScreen screen)
    {
        super(screen.touch, 5, screen.catPositions, null, screen.flagBits, screen.catSprites);
        this.scratch = new int[20];
        this.names = new String[10];
        this.data = screen;
        this.graphics = screen.canvas;
    }

    /**
     * Reads one data section from the stream, chosen by section; values outside 0 to 4 read
     * nothing. Each case writes straight into the screen's arrays as it reads, so a section that
     * throws midway leaves the fields it already reached replaced.
     */
    private void loadSection(int section)
    {
        int i;
        sections:
        switch (section)
        {
            case 0:
                // Case 0 is a chain of nested loops: a negative terminator never leaves its loop
                // but falls into the next nested one, so the nesting reads as consecutive parts of
                // the stream, and break sections after the triplet list is the only way out.
                while (true)
                {
                    // The cast to byte makes any value whose low eight bits are 128 or more
                    // negative, for example 255 becomes -1, and a negative value ends the label
                    // list and moves on to the layout list.
                    this.scratch[0] = (byte)this.readUnsigned(1);
                    if (this.scratch[0] < 0)
                    {
                        while (true)
                        {
                            // Second list: byte-keyed layout tables, read at the bottom of this
                            // loop whenever the id is non-negative.
                            this.scratch[0] = (byte)this.readUnsigned(1);
                            if (this.scratch[0] < 0)
                            {
                                // After the layout list, exactly 90 message strings follow with no
                                // ids and no terminator.
                                for (int j = 0; j < 90; ++j)
                                {
                                    this.data.messageTexts[j] = this.readString();
                                }
                                while (true)
                                {
                                    // Group image lists are keyed by short ids; the cast to short
                                    // turns 32768 and above negative, for example 65535 becomes
                                    // -1, which ends the list.
                                    this.scratch[0] = (short)this.readUnsigned(2);
                                    if (this.scratch[0] < 0)
                                    {
                                        while (true)
                                        {
                                            // Next come short-keyed currentText strings until a
                                            // negative id.
                                            this.scratch[0] = (short)this.readUnsigned(2);
                                            if (this.scratch[0] < 0)
                                            {
                                                // Byte-keyed sound names.
                                                while (true)
                                                {
                                                    this.scratch[0] = (byte)this.readUnsigned(1);
                                                    if (this.scratch[0] < 0)
                                                    {
                                                        while (true)
                                                        {
                                                            this.scratch[0] = (short)this.readUnsigned(2);
                                                            if (this.scratch[0] < 0)
                                                            {
                                                                // Ten fixed rows follow; each row is a list of typed
                                                                // items ending in a negative type, and column counts
                                                                // up from 0 within the row.
                                                                for (int row = 0; row < 10; ++row)
                                                                {
                                                                    int column = 0;
                                                                    // Reset before summing, so textHeights[row] ends as
                                                                    // the total of this row's item heights rather than
                                                                    // adding onto an earlier load.
                                                                    this.data.textHeights[row] = 0;
                                                                    while (true)
                                                                    {
                                                                        this.scratch[0] = (short)this.readUnsigned(2);
                                                                        // The terminator is stored as well, so a negative
                                                                        // textLineIds entry marks the end of the row for
                                                                        // readers.
                                                                        this.data.textLineIds[row][column] = this.scratch[0];
                                                                        if (this.scratch[0] < 0)
                                                                        {
                                                                            break;
                                                                        }
                                                                        // Type 0 reads a string, an enabled byte and a
                                                                        // height; type 1 reads an image index in place of
                                                                        // the string; any other non-negative type reads no
                                                                        // further fields, so the stream must hold none for
                                                                        // it.
                                                                        switch (this.scratch[0])
                                                                        {
                                                                            case 0:
                                                                                this.data.labels3[row][column] = this.readString();
                                                                                // The four corner-bracket characters are swapped for
                                                                                // @-delimited tokens, and both closing brackets get
                                                                                // the same @cb@ token.
                                                                                this.data.labels3[row][column] = TouchSurface.replaceAll(this.data.labels3[row][column], "\u3010", "@cc1111ff@");
                                                                                this.data.labels3[row][column] = TouchSurface.replaceAll(this.data.labels3[row][column], "\u3011", "@cb@");
                                                                                this.data.labels3[row][column] = TouchSurface.replaceAll(this.data.labels3[row][column], "\u300e", "@ccff1111@");
                                                                                this.data.labels3[row][column] = TouchSurface.replaceAll(this.data.labels3[row][column], "\u300f", "@cb@");
                                                                                // Only a byte of exactly 1 sets the flag; 0 or any
                                                                                // other value clears it.
                                                                                this.data.labelEnabled[row][column] = (this.readUnsigned(1) == 1);
                                                                                this.data.textLineHeights[row][column] = this.readUnsigned(2);
                                                                                break;
                                                                            case 1:
                                                                                this.data.imageIndices[row][column] = this.readUnsigned(2);
                                                                                this.data.labelEnabled[row][column] = (this.readUnsigned(1) == 1);
                                                                                this.data.textLineHeights[row][column] = this.readUnsigned(2);
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        // Both item types add their height here; for
                                                                        // example, items of height 12 and 20 give the row a
                                                                        // total of 32.
                                                                        this.data.textHeights[row] += this.data.textLineHeights[row][column];
                                                                        ++column;
                                                                    }
                                                                }
                                                                // Extra rows keyed by a group id. These also sum the
                                                                // item heights into textHeights.
                                                                while (true)
                                                                {
                                                                    // A negative group id ends the grouped rows and
                                                                    // starts the triplet list, which always follows.
                                                                    final short group = (short)this.readUnsigned(2);
                                                                    if (group < 0)
                                                                    {
                                                                        // Reset so the triplets read here replace, not
                                                                        // extend, any from an earlier load.
                                                                        this.data.holidayCount = 0;
                                                                        while (true)
                                                                        {
                                                                            final short first = (short)this.readUnsigned(2);
                                                                            if (first < 0)
                                                                            {
                                                                                // The only exit from case 0; reaching a negative
                                                                                // first value ends the whole section.
                                                                                break sections;
                                                                            }
                                                                            final int second = this.readUnsigned(2);
                                                                            final int third = this.readUnsigned(2);
                                                                            // Triplets are stored in read order, one row per
                                                                            // holidayCount, so a fully read list leaves
                                                                            // holidayCount equal to the number of triplets.
                                                                            this.data.holidayDates[this.data.holidayCount][0] = first;
                                                                            this.data.holidayDates[this.data.holidayCount][1] = second;
                                                                            this.data.holidayDates[this.data.holidayCount][2] = third;
                                                                            ++this.data.holidayCount;
                                                                        }
                                                                    }
                                                                    // group is not limited to 10 or more: a group of 0
                                                                    // to 9 rebuilds one of the fixed rows above and
                                                                    // replaces its total.
                                                                    this.data.textHeights[group] = 0;
                                                                    int column = 0;
                                                                    while (true)
                                                                    {
                                                                        this.scratch[0] = (short)this.readUnsigned(2);
                                                                        this.data.textLineIds[group][column] = this.scratch[0];
                                                                        if (this.scratch[0] < 0)
                                                                        {
                                                                            break;
                                                                        }
                                                                        switch (this.scratch[0])
                                                                        {
                                                                            case 0:
                                                                                this.data.labels3[group][column] = this.readString();
                                                                                this.data.labels3[group][column] = TouchSurface.replaceAll(this.data.labels3[group][column], "\u3010", "@cc1111ff@");
                                                                                this.data.labels3[group][column] = TouchSurface.replaceAll(this.data.labels3[group][column], "\u3011", "@cb@");
                                                                                this.data.labels3[group][column] = TouchSurface.replaceAll(this.data.labels3[group][column], "\u300e", "@ccff1111@");
                                                                                this.data.labels3[group][column] = TouchSurface.replaceAll(this.data.labels3[group][column], "\u300f", "@cb@");
                                                                                this.data.labelEnabled[group][column] = (this.readUnsigned(1) == 1);
                                                                                this.data.textLineHeights[group][column] = this.readUnsigned(2);
                                                                                break;
                                                                            case 1:
                                                                                this.data.imageIndices[group][column] = this.readUnsigned(2);
                                                                                this.data.labelEnabled[group][column] = (this.readUnsigned(1) == 1);
                                                                                this.data.textLineHeights[group][column] = this.readUnsigned(2);
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        this.data.textHeights[group] += this.data.textLineHeights[group][column];
                                                                        ++column;
                                                                    }
                                                                }
                                                            }
                                                            else
                                                            {
                                                                // Strings in this list are read only to advance the
                                                                // stream; nothing keeps them.
                                                                this.readString();
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Ids here come from the byte cast, so only 0 to 127
                                                        // can index soundNames.
                                                        this.data.soundNames[this.scratch[0]] = this.readString();
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                // Ids come from the short cast, so only 0 to 32767
                                                // can index currentText.
                                                this.data.currentText[this.scratch[0]] = this.readString();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // A count follows each id and sizes both arrays for that
                                        // group; entries then come as id and name until a negative
                                        // id.
                                        this.scratch[1] = this.readUnsigned(2);
                                        this.data.groupImageNames[this.scratch[0]] = new String[this.scratch[1]];
                                        this.data.groupImageIds[this.scratch[0]] = new short[this.scratch[1]];
                                        // The stream must hold at most scratch[1] entries before
                                        // the terminator, since k indexes arrays of exactly that
                                        // length.
                                        for (int k = 0; ; ++k)
                                        {
                                            this.scratch[2] = (short)this.readUnsigned(2);
                                            if (this.scratch[2] < 0)
                                            {
                                                break;
                                            }
                                            this.data.groupImageNames[this.scratch[0]][k] = this.readString();
                                            this.data.groupImageIds[this.scratch[0]][k] = (short)this.scratch[2];
                                        }
                                    }
                                }
                            }
                            this.scratch[1] = this.readUnsigned(1);
                            // One extra row is allocated for a copy of the first pair; a count of
                            // 3 gives rows 0 to 2 from the stream and row 3 repeating row 0.
                            this.data.layoutTables[this.scratch[0]] = new int[this.scratch[1] + 1][2];
                            for (i = 0; i < this.scratch[1]; ++i)
                            {
                                this.data.layoutTables[this.scratch[0]][i][0] = (short)this.readUnsigned(2);
                                this.data.layoutTables[this.scratch[0]][i][1] = (short)this.readUnsigned(2);
                            }
                            // Copying row 0 into the last row makes the table end where it starts;
                            // with a count of 0 the only row copies onto itself.
                            this.data.layoutTables[this.scratch[0]][this.scratch[1]][0] = this.data.layoutTables[this.scratch[0]][0][0];
                            this.data.layoutTables[this.scratch[0]][this.scratch[1]][1] = this.data.layoutTables[this.scratch[0]][0][1];
                        }
                    }
                    // First list: byte-keyed labels, each with a string and two byte values.
                    this.data.labels[this.scratch[0]] = this.readString();
                    // The byte cast keeps these two values signed, so 200 is stored as -56.
                    this.data.bytePairs[this.scratch[0]][0] = (byte)this.readUnsigned(1);
                    this.data.bytePairs[this.scratch[0]][1] = (byte)this.readUnsigned(1);
                }
            case 1:
                // scratch[2] is the column id count. scratch[1] is reset later and reused for the
                // reward list.
                this.scratch[1] = 0;
                this.scratch[2] = 0;
                while (true)
                {
                    // Column ids come first; each non-negative one is appended to spotIds by the
                    // else branch below.
                    this.scratch[0] = (short)this.readUnsigned(2);
                    if (this.scratch[0] < 0)
                    {
                        // Seven blocks of per-column values follow, each exactly scratch[2] values
                        // with no terminator, in spotIds order. Example: if ids 3 and 8 were read,
                        // each block's first value goes to index 3 and its second to index 8.
                        for (i = 0; i < this.scratch[2]; ++i)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            this.data.spotHolidayBonuses[this.data.spotIds[i]] = this.scratch[0];
                        }
                        for (i = 0; i < this.scratch[2]; ++i)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            this.data.spotSpringBonuses[this.data.spotIds[i]] = this.scratch[0];
                        }
                        for (i = 0; i < this.scratch[2]; ++i)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            this.data.animEnds[this.data.spotIds[i]] = this.scratch[0];
                        }
                        for (i = 0; i < this.scratch[2]; ++i)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            this.data.animGroups[this.data.spotIds[i]] = this.scratch[0];
                        }
                        for (i = 0; i < this.scratch[2]; ++i)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            this.data.animSteps[this.data.spotIds[i]] = this.scratch[0];
                        }
                        for (i = 0; i < this.scratch[2]; ++i)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            this.data.animPhases[this.data.spotIds[i]] = this.scratch[0];
                        }
                        for (i = 0; i < this.scratch[2]; ++i)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            this.data.spotChances[this.data.spotIds[i]] = this.scratch[0];
                        }
                        // The number of rewards read becomes the number of chance values read per
                        // cat below. It must not exceed the column count, or spotIds is
                        // indexed past the ids read.
                        this.scratch[1] = 0;
                        // Each reward pairs with the next column in spotIds order; rewards 50 and
                        // 70 after ids 3 and 8 set spotRewards[3] to 50 and spotRewards[8] to 70.
                        while (true)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            if (this.scratch[0] < 0)
                            {
                                break;
                            }
                            this.data.spotRewards[this.data.spotIds[this.scratch[1]]] = this.scratch[0];
                            ++this.scratch[1];
                        }
                        // Clears the 6 slot totals and the first 200 column totals so the sums
                        // below count only cats read in this load.
                        for (i = 0; i < 6; ++i)
                        {
                            this.data.slotCounts[i] = 0;
                        }
                        for (i = 0; i < 200; ++i)
                        {
                            this.data.spotWeightTotals[i] = 0;
                        }
                        // Cat records follow until a negative id; every field below is keyed by
                        // that id.
                        while (true)
                        {
                            this.scratch[0] = (short)this.readUnsigned(2);
                            if (this.scratch[0] < 0)
                            {
                                break sections;
                            }
                            // Each cat id present in the stream is marked in unlockedFlags; ids
                            // not present keep whatever value they had.
                            this.data.unlockedFlags[this.scratch[0]] = true;
                            this.data.baseNames[this.scratch[0]] = this.readString();
                            this.data.catInfo[this.scratch[0]] = this.readString();
                            this.data.catNames2[this.scratch[0]] = this.readString();
                            // Record layout depends on the id: below 100 a string comes next for
                            // imageNames, from 100 up a short for nekoSpecialIds instead.
                            if (this.scratch[0] < 100)
                            {
                                this.data.imageNames[this.scratch[0]] = this.readString();
                            }
                            else
                            {
                                this.data.nekoSpecialIds[this.scratch[0]] = (short)this.readUnsigned(2);
                            }
                            this.data.catImageIds[this.scratch[0]] = (short)this.readUnsigned(2);
                            this.data.catScores[this.scratch[0]] = (short)this.readUnsigned(2);
                            this.data.catIndex[this.scratch[0]] = (short)this.readUnsigned(2);
                            // catSlot inverts catIndex: a cat with id 7 and index 3 sets
                            // catSlot[3] to 7, and a later cat with the same index overwrites it.
                            this.data.catSlot[this.data.catIndex[this.scratch[0]]] = this.scratch[0];
                            this.data.frameCounts[this.scratch[0]] = (short)this.readUnsigned(2);
                            this.data.frameDelays[this.scratch[0]] = (short)this.readUnsigned(2);
                            // Six frameRects values per cat, each also added into slotCounts at
                            // its position, so slotCounts[i] totals position i over all cats read.
                            for (i = 0; i < 6; ++i)
                            {
                                this.data.frameRects[this.scratch[0]][i] = (short)this.readUnsigned(2);
                                this.data.slotCounts[i] += this.data.frameRects[this.scratch[0]][i];
                            }
                            // One chance value per rewarded column, in spotIds order, with no
                            // terminator; scratch[1] still holds the reward count here.
                            for (i = 0; i < this.scratch[1]; ++i)
                            {
                                final int offset = this.data.spotIds[i];
                                this.data.chanceTable[this.scratch[0]][offset] = (short)this.readUnsigned(2);
                                // spotWeightTotals per column is the sum of every cat's chance in that
                                // column. For example, chances of 5 and 15 give 20.
                                this.data.spotWeightTotals[offset] += this.data.chanceTable[this.scratch[0]][offset];
                            }
                        }
                    }
                    else
                    {
                        // scratch[1] serves as the write position here and scratch[2] as the kept
                        // count, since scratch[1] is reset for the reward list.
                        this.data.spotIds[this.scratch[1]] = this.scratch[0];
                        ++this.scratch[1];
                        ++this.scratch[2];
                    }
                }
            // Case 2 reads four lists in a row: goods, spots, achievement values and animations.
            case 2:
                // goodsCount records the order in which ids appeared, via goodsIds.
                this.data.goodsCount = 0;
                while (true)
                {
                    this.scratch[0] = (short)this.readUnsigned(2);
                    if (this.scratch[0] < 0)
                    {
                        break;
                    }
                    // goodsIds[n] is the id of the n-th goods record, so goodsIds lists ids in
                    // stream order.
                    this.data.goodsIds[this.data.goodsCount] = this.scratch[0];
                    this.data.itemNames[this.scratch[0]] = this.readString();
                    this.data.goodsPictureIds[this.scratch[0]] = this.readUnsigned(2);
                    this.data.goodsTexts[this.scratch[0]][0] = this.readString();
                    this.data.goodsTexts[this.scratch[0]][1] = this.readString();
                    // goodsConsumable is true only for a byte of exactly 1.
                    this.data.goodsConsumable[this.scratch[0]] = (this.readUnsigned(1) == 1);
                    this.data.animIndex[this.scratch[0]] = this.readUnsigned(2);
                    this.data.animFrameIds[this.scratch[0]][0] = this.readUnsigned(2);
                    this.data.animFrameIds[this.scratch[0]][1] = this.readUnsigned(2);
                    this.data.animFrameIds[this.scratch[0]][2] = this.readUnsigned(2);
                    this.data.itemTypes[this.scratch[0]] = (byte)this.readUnsigned(1);
                    this.data.goodsCategories[this.scratch[0]] = (byte)this.readUnsigned(1);
                    // For ids below 200 this clears goodsSpotCounts at the index spotGoods holds
                    // for this id before the spot list below assigns it.
                    if (this.scratch[0] < 200)
                    {
                        this.data.goodsSpotCounts[this.data.spotGoods[this.scratch[0]]] = 0;
                    }
                    ++this.data.goodsCount;
                }
                while (true)
                {
                    this.scratch[0] = (short)this.readUnsigned(2);
                    if (this.scratch[0] < 0)
                    {
                        break;
                    }
                    // Spot records: each non-negative spot id names its goods id and a timer
                    // value, then six layout entries.
                    this.data.spotGoods[this.scratch[0]] = (short)this.readUnsigned(2);
                    this.data.guestTimers[this.scratch[0]] = (short)this.readUnsigned(2);
                    // Appends the spot to its goods' list, so goodsSpots[g] holds the spots of
                    // goods g in read order; spots 4 and 9 both naming goods 2 give goodsSpots[2]
                    // starting 4, 9 and goodsSpotCounts[2] of 2.
                    this.data.goodsSpots[this.data.spotGoods[this.scratch[0]]][this.data.goodsSpotCounts[this.data.spotGoods[this.scratch[0]]]] = this.scratch[0];
                    ++this.data.goodsSpotCounts[this.data.spotGoods[this.scratch[0]]];
                    // Reset before counting this spot's layout slots below.
                    this.data.spotLayoutCounts[this.scratch[0]] = 0;
                    for (i = 0; i < 6; ++i)
                    {
                        this.data.catLayouts[this.scratch[0]][i][0] = (short)this.readUnsigned(2);
                        // the second value packs two fields as tens and units
                        final short packed = (short)this.readUnsigned(2);
                        // For example, a packed value of 37 stores 7 in field 1 and 3 in field 2.
                        this.data.catLayouts[this.scratch[0]][i][1] = packed % 10;
                        this.data.catLayouts[this.scratch[0]][i][2] = packed / 10;
                        // Only layout slots with a non-negative first value count toward spotLayoutCounts.
                        if (this.data.catLayouts[this.scratch[0]][i][0] >= 0)
                        {
                            ++this.data.spotLayoutCounts[this.scratch[0]];
                        }
                    }
                }
                // Achievement values: one short per id until a negative id.
                while (true)
                {
                    this.scratch[0] = (short)this.readUnsigned(2);
                    if (this.scratch[0] < 0)
                    {
                        break;
                    }
                    this.data.achievementFlags[this.scratch[0]] = (short)this.readUnsigned(2);
                }
                // Animations: a name, a delay and a loop value per id until a negative id; after
                // this list case 2 ends.
                while (true)
                {
                    this.scratch[0] = (short)this.readUnsigned(2);
                    if (this.scratch[0] < 0)
                    {
                        break;
                    }
                    this.data.animNames[this.scratch[0]] = this.readString();
                    this.data.animDelays[this.scratch[0]] = this.readUnsigned(2);
                    this.data.animLoops[this.scratch[0]] = this.readUnsigned(2);
                }
                break;
            case 3:
                // shopItemCounts holds the entry count per group while the lists are built.
                for (i = 0; i < 20; ++i)
                {
                    // Clears groups 0 to 19; scratch[1] then counts entries placed in row 0.
                    this.data.shopItemCounts[i] = 0;
                }
                this.scratch[1] = 0;
                while (true)
                {
                    this.scratch[0] = (short)this.readUnsigned(2);
                    // The list ends on a negative id or on any id above 250.
                    if (this.scratch[0] < 0 || this.scratch[0] > 250)
                    {
                        break;
                    }
                    if (this.scratch[0] == 107)
                    {
                        // Id 107 is left out of every row; readUnsigned(5) spans the same 2 + 1 +
                        // 2 widths the other branch reads for amount, flag and price.
                        this.readUnsigned(5);
                    }
                    else
                    {
                        // The row comes from goodsCategories, which section 2 fills, so this
                        // section relies on goods having been loaded.
                        final byte group = this.data.goodsCategories[this.scratch[0]];
                        // Row 0 keeps every entry in read order, and each entry is also copied
                        // into the row of its goods category.
                        this.data.shopItemIds[0][this.scratch[1]] = this.scratch[0];
                        // Amount, gold flag (set only by a byte of 1) and price follow the id.
                        this.data.shopAmounts[0][this.scratch[1]] = this.readUnsigned(2);
                        this.data.shopGoldFlags[0][this.scratch[1]] = (this.readUnsigned(1) == 1);
                        this.data.shopItemPrices[0][this.scratch[1]] = this.readUnsigned(2);
                        this.data.shopItemIds[group][this.data.shopItemCounts[group]] = this.data.shopItemIds[0][this.scratch[1]];
                        this.data.shopAmounts[group][this.data.shopItemCounts[group]] = this.data.shopAmounts[0][this.scratch[1]];
                        this.data.shopGoldFlags[group][this.data.shopItemCounts[group]] = this.data.shopGoldFlags[0][this.scratch[1]];
                        this.data.shopItemPrices[group][this.data.shopItemCounts[group]] = this.data.shopItemPrices[0][this.scratch[1]];
                        ++this.scratch[1];
                        ++this.data.shopItemCounts[group];
                    }
                }
                // Row 0's count becomes the total read; for example, categories 1, 1 and 2 give
                // counts of 2 for row 1, 1 for row 2 and 3 for row 0.
                this.data.shopItemCounts[0] = this.scratch[1];
                break;
            case 4:
                // scratch[1] is the next list position, so treasures are stored densely in read
                // order whatever their type values.
                this.scratch[1] = 0;
                while (true)
                {
                    this.scratch[0] = (short)this.readUnsigned(2);
                    if (this.scratch[0] < 0)
                    {
                        break;
                    }
                    // treasureIconIds is stored one below the type value, so type 1 maps to 0.
                    this.data.treasureIconIds[this.scratch[1]] = this.scratch[0] - 1;
                    this.data.treasureNames[this.scratch[1]] = this.readString();
                    this.data.treasureTexts[this.scratch[1]] = this.readString();
                    this.data.treasureFrameIds[this.scratch[1]] = this.readUnsigned(2);
                    // treasureTypes keeps the raw type beside the shifted icon index.
                    this.data.treasureTypes[this.scratch[1]] = this.scratch[0];
                    // treasureIndexByType is the inverse lookup from type to list position.
                    this.data.treasureIndexByType[this.scratch[0]] = this.scratch[1];
                    ++this.scratch[1];
                }
                // itemCount is the number of treasure records read, 0 if the list is empty.
                this.data.itemCount = this.scratch[1];
                break;
            default:
                break;
        }
    }

    /**
     * Forwards every key and value to the screen's scriptWindow through start, with no filtering.
     */
    @Override
    public void handleMessage(String key, String value)
    {
        this.data.scriptWindow.start(key, value);
    }

    /**
     * Only opcode 1000 is handled here: it reads the section number and loads it, returning false;
     * every other opcode returns true with nothing read.
     */
    @Override
    public boolean handleOpcode(int opcode)
    {
        boolean result = true;
        switch (opcode)
        {
            case 1000:
                loadSection(readUnsigned(2));
                return false;
        }
        return result;
    }

    @Override
    public boolean dispatchPair()
    {
        // A leading 2-wide value precedes the pair and is read only to move past it.
        this.readUnsigned(2);
        // The pair goes through the inherited strings slots, and the result of dispatchMessage is
        // returned as is.
        this.strings[0] = this.readString();
        this.strings[1] = this.readString();
        return this.dispatchMessage(this.strings[0], this.strings[1]);
    }
}
