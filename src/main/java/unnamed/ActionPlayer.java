/*
 * Plays frame-by-frame animations from the tables of a shared SpriteSheet and draws their parts.
 * An action is a run of steps. Each step is a word in owner.sequenceData whose low 10 bits pick a
 * frame and whose bits 10-14 give its duration. startAction or setAction picks the action, and
 * tick, called once per update, moves through the steps by the flag bits. updateParts copies the
 * current frame's two boxes into partValues. The draw methods unpack each frame's packed part
 * words and draw the parts through SpritePart, mirrored when asked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ActionPlayer {
    /**
     * Supplies every table read here; the only thing written back to it is activeImages, in
     * drawWithPalette.
     */
    private SpriteSheet owner;
    public int actionId;
    /**
     * Time spent on the current step, grown by getTickStep per tick; -1 when an action starts with
     * flag 1 set.
     */
    private int frameWait;
    public int sequenceIndex;
    /**
     * Extra duration units added to the current step only; tick sets it back to 0 once that step's
     * wait is over.
     */
    private int waitOffset;
    public int direction;
    /**
     * Filled only by updateParts: 0-3 the first box, 4-7 the second box, 8-9 its x edges again, 10
     * and 11 the centre x and y of the first box.
     */
    public short[] partValues = new short[12];
    /**
     * Bits as tick uses them: 1 stops the wait from growing, 2 plays steps backwards, 4 is set
     * when the action runs past its end (or a wait passes while 1 is set), 8 holds the last step
     * instead of wrapping.
     */
    public int flags;
    /**
     * Step number that, when reached, sets flag 1 and optionally jumps to loopTarget; -1 means
     * off.
     */
    private int loopStart;
    private int loopTarget;
    /**
     * Scratch buffers shared by every instance and returned by getTransform, so each result is
     * only good until the next call for the same side.
     */
    private static short[] tmpValuesA = new short[4];
    private static short[] tmpValuesB = new short[4];
    /**
     * When true a tick adds 1 instead of 3 to the wait, so each step lasts three times as many
     * ticks.
     */
    public static boolean fastMode = false;

    public ActionPlayer(SpriteSheet owner) {
        this.owner = owner;
        loopStart = -1;
        loopTarget = -1;
    }

    public final void addFlags(int flag) {
        flags |= flag;
    }

    /**
     * True only when every bit of flag is set, so a multi-bit mask needs all of its bits.
     */
    public final boolean hasFlag(int flag) {
        if ((flags & flag) == flag) {
            return true;
        } else {
            return false;
        }
    }

    public final void setDelay(int delay) {
        waitOffset = delay;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    /**
     * Flags are added before startAction so that it sees bits 1 and 2, then sequence overrides the
     * start step it chose and the parts are read again for that step.
     */
    public final void setAction(int action, int sequence, int flagBits) {
        addFlags(flagBits);
        startAction(action);
        sequenceIndex = sequence;
        updateParts();
    }

    /**
     * A negative action is refused and nothing changes. Otherwise the step resets to the last one
     * when playing backwards, or to 0, and flag 4 from the last run is cleared.
     */
    public final boolean startAction(int action) {
        if (action < 0) {
            return false;
        } else {
            actionId = action;
            if (hasFlag(2)) {
                sequenceIndex = owner.sequenceCounts[actionId] - 1;
            } else {
                sequenceIndex = 0;
            }

            if (hasFlag(1)) {
                frameWait = -1;
            } else {
                frameWait = 0;
            }

            clearFlag(4);
            updateParts();
            return true;
        }
    }

    /**
     * Reads the first box (side 1) and second box (side 2) of the current frame, each four values
     * with x at 0 and 2 and y at 1 and 3. When direction is -1 the x values are negated and their
     * order swapped, so the left edge stays the smaller one.
     */
    public final void updateParts() {
        short[] part_b = getTransform((byte) 1, actionId, sequenceIndex);
        short[] part_a = getTransform((byte) 2, actionId, sequenceIndex);
        setPartValue(1, part_b[1]);
        setPartValue(3, part_b[3]);
        setPartValue(5, part_a[1]);
        setPartValue(7, part_a[3]);
        // + binds tighter than >>, so this is (y1 + y3) / 2 rounded down: 10 and 31 give 20.
        setPartValue(11, part_b[1] + part_b[3] >> 1);
        if (direction == -1) {
            setPartValue(0, -part_b[2]);
            setPartValue(2, -part_b[0]);
            setPartValue(4, -part_a[2]);
            setPartValue(6, -part_a[0]);
            setPartValue(8, -part_b[2]);
            setPartValue(9, -part_b[0]);
            // Example: x edges 10 and 30 give 0 = -30, 2 = -10 and a centre of -(40 >> 1) = -20.
            setPartValue(10, -(part_b[2] + part_b[0] >> 1));
        } else {
            setPartValue(0, part_b[0]);
            setPartValue(2, part_b[2]);
            setPartValue(4, part_a[0]);
            setPartValue(6, part_a[2]);
            setPartValue(8, part_b[2]);
            setPartValue(9, part_b[0]);
            setPartValue(10, part_b[2] + part_b[0] >> 1);
        }
    }

    public final void setPartValue(int index, int value) {
        partValues[index] = (short) value;
    }

    /**
     * Looks up the frame of the step, then uses the low byte of its first or second box index,
     * times 4, as the offset of a four-value box in primaryBoxes or secondaryBoxes. Any side other
     * than 1 or 2 gives null.
     */
    public final short[] getTransform(byte side, int action, int sequence) {
        int transformIndex = owner.sequenceData[owner.actionOffsets[action] + (sequence << 1)] >> 0 & 1023;
        int offset = 0;
        switch (side) {
            case 1:
                offset = (owner.frameBoxIndexes[transformIndex << 1] & 255) << 2;
                System.arraycopy(owner.primaryBoxes, offset, tmpValuesB, 0, 4);
                return tmpValuesB;
            case 2:
                offset = (owner.frameBoxIndexes[(transformIndex << 1) + 1] & 255) << 2;
                System.arraycopy(owner.secondaryBoxes, offset, tmpValuesA, 0, 4);
                return tmpValuesA;
            default:
                return null;
        }
    }

    /**
     * Before drawing, each layer's palette entry chooses which image the sheet uses for that layer
     * and recolours it. A null palette means owner.defaultPalette is used.
     */
    public final void drawWithPalette(Graphics g, int actionId, int sequenceID, int xPos, int yPos, boolean mirror, short[] palette) {
        short[] pal = palette == null ? owner.defaultPalette : palette;

        int i;
        int palIndex;
        for (i = 0; i < owner.layerCount; ++i) {
            // high byte selects the image variant, low byte the palette
            palIndex = pal[i] >> 8 & 255;
            int palID = pal[i] & 255;
            // Variant 0 keeps the base image; variant n uses paletteImages[i][n - 1], so variants
            // start at 1.
            owner.activeImages[i] = palIndex == 0 ? owner.baseImages[i] : owner.paletteImages[i][palIndex - 1];

            // The base image is passed as the source, so the colours are taken from the unchanged
            // image each time.
            SpriteSheet.imagePool[owner.activeImages[i]].applyPalette(SpriteSheet.imagePool[owner.baseImages[i]], palID);
        }

        drawParts(g, actionId, sequenceID, xPos, yPos, mirror);
    }

    public final void drawParts(Graphics g, int actionId, int sequenceID, int xPos, int yPos, boolean mirror) {
        // The step word's low 10 bits give the frame, whose parts run from framePartOffsets[frame]
        // for framePartCounts[frame] entries.
        int transform_index = owner.sequenceData[owner.actionOffsets[actionId] + (sequenceID << 1)] >> 0 & 1023;

        for (int i = 0; i < owner.framePartCounts[transform_index]; ++i) {
            int part_index = owner.framePartOffsets[transform_index] + i;
            // Part word layout: bits 18-27 graphic reference, 9-17 x offset, 0-8 y offset, 28-30
            // transform value for drawFrame.
            int gfx_index = owner.partData[part_index] >> 18 & 1023;
            int part_x = owner.partData[part_index] >> 9 & 511;
            int part_y = owner.partData[part_index] & 511;
            int mir_flag = owner.partData[part_index] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if ((part_x & 256) != 0) {
                // The offsets are 9-bit two's complement: 500 has bit 256 set, and 500 | -512
                // gives -12.
                part_x |= -512;
            }

            if ((part_y & 256) != 0) {
                part_y |= -512;
            }

            // A graphic reference packs the SpritePart index in the high 16 bits and its frame in
            // the low 16.
            int spr_index = owner.graphicRefs[gfx_index] >> 16 & '\uffff';
            int frame_index = owner.graphicRefs[gfx_index] & '\uffff';
            SpritePart spriteSet;
            // Parts whose SpritePart is not available are skipped; the rest are still drawn.
            if ((spriteSet = owner.getPart(spr_index)) != null) {
                // Mirroring swaps transforms 0 and 4 and 2 and 5, and maps 1 to 6 and 3 to 7; 6
                // and 7 come through unchanged.
                if (mirror) {
                    if (mir_flag == 0) {
                        mir_flag = 4;
                    } else if (mir_flag == 4) {
                        mir_flag = 0;
                    } else if (mir_flag == 2) {
                        mir_flag = 5;
                    } else if (mir_flag == 5) {
                        mir_flag = 2;
                    } else if (mir_flag == 1) {
                        mir_flag = 6;
                    } else if (mir_flag == 3) {
                        mir_flag = 7;
                    }

                    // Reflects the part about the anchor: an offset of 5 and a width of 20 become
                    // -25, so it covers -25..-5 instead of 5..25. For 6 and 7 the frame's height
                    // is used as the span.
                    if (mir_flag != 6 && mir_flag != 7) {
                        part_x = -part_x - spriteSet.getFrameWidth(frame_index);
                    } else {
                        part_x = -part_x - spriteSet.getFrameHeight(frame_index);
                    }
                }

                // Anchor 20 equals Graphics.TOP | Graphics.LEFT, so part offsets are from the
                // frame's top-left corner.
                spriteSet.drawFrame(g, frame_index, xPos + part_x, yPos + part_y, 20, mir_flag);
            }
        }

    }

    /**
     * Same part unpacking and mirroring as drawParts, but actionId is used directly as the frame
     * index with no step lookup, and there is no check on the SpritePart returned by getPart.
     */
    public final void drawPartsSimple(Graphics g, int actionId, int xPos, int yPos, boolean mirror) {
        for (int i = 0; i < owner.framePartCounts[actionId]; ++i) {
            int part_index = owner.framePartOffsets[actionId] + i;
            int gfx_index = owner.partData[part_index] >> 18 & 1023;
            int part_x = owner.partData[part_index] >> 9 & 511;
            int part_y = owner.partData[part_index] & 511;
            int mir_flag = owner.partData[part_index] >> 28 & 7;
            if ((part_x & 256) != 0) {
                part_x |= -512;
            }

            if ((part_y & 256) != 0) {
                part_y |= -512;
            }

            int spr_index = owner.graphicRefs[gfx_index] >> 16 & '\uffff';
            int frame_index = owner.graphicRefs[gfx_index] & '\uffff';
            SpritePart spriteSet = owner.getPart(spr_index);
            if (mirror) {
                if (mir_flag == 0) {
                    mir_flag = 4;
                } else if (mir_flag == 4) {
                    mir_flag = 0;
                } else if (mir_flag == 2) {
                    mir_flag = 5;
                } else if (mir_flag == 5) {
                    mir_flag = 2;
                } else if (mir_flag == 1) {
                    mir_flag = 6;
                } else if (mir_flag == 3) {
                    mir_flag = 7;
                }

                if (mir_flag != 6 && mir_flag != 7) {
                    part_x = -part_x - spriteSet.getFrameWidth(frame_index);
                } else {
                    part_x = -part_x - spriteSet.getFrameHeight(frame_index);
                }
            }

            spriteSet.drawFrame(g, frame_index, xPos + part_x, yPos + part_y, 20, mir_flag);
        }

    }

    public static final int getTickStep() {
        if (fastMode) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Does nothing while actionId is negative. The two branches are the same apart from direction:
     * each adds to the wait, leaves while it is below the threshold, and then steps forward or
     * back.
     */
    public final void tick() {
        if (actionId < 0) {
            return;
        }

        int offset;
        if (!hasFlag(2)) {
            if (!hasFlag(1)) {
                // With flag 1 the wait stops growing, and flag 4 is raised on every such tick.
                frameWait += getTickStep();
            } else {
                addFlags(4);
            }

            offset = owner.actionOffsets[actionId];

            try {
                // Threshold is (duration + waitOffset) * 3. A duration of 4 gives 12: four ticks
                // at the normal step of 3, or twelve in fastMode.
                if (frameWait < ((owner.sequenceData[offset + (sequenceIndex << 1)] >> 10 & 31) + waitOffset) * 3) {
                    return;
                }

                waitOffset = 0;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append("***m_actionID=").append(actionId).toString());
                System.out.println(new StringBuffer().append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println(new StringBuffer().append("offset =").append(offset).toString());
                System.out.println(new StringBuffer().append("count=").append(owner.sequenceCounts[actionId]).toString());
            }

            frameWait = 0;
            if (loopStart != -1) {
                // Checked before the step advances, so the jump lands on loopTarget + 1 and flag 1
                // then stops further waits.
                if (sequenceIndex + 1 >= loopStart) {
                    addFlags(1);
                    loopStart = -1;
                    if (loopTarget != -1) {
                        sequenceIndex = loopTarget;
                        loopTarget = -1;
                    }
                }
            }

            ++sequenceIndex;
            // Only the low byte of the step count is used as the end bound here.
            if (sequenceIndex < (owner.sequenceCounts[actionId] & 255)) {
                updateParts();
            } else {
                addFlags(4);
                // At the end flag 4 is raised. With flag 8 the index goes back to the last step
                // and the parts are left as they were; otherwise it wraps to step 0.
                if (hasFlag(8)) {
                    --sequenceIndex;
                } else {
                    sequenceIndex = 0;
                    updateParts();
                }
            }
        } else {
            if (!hasFlag(1)) {
                frameWait += getTickStep();
            } else {
                addFlags(4);
            }

            offset = owner.actionOffsets[actionId];

            try {
                if (frameWait < ((owner.sequenceData[offset + (sequenceIndex << 1)] >> 10 & 31) + waitOffset) * 3) {
                    return;
                }

                waitOffset = 0;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append("***m_actionID=").append(actionId).append("$$$m_actorID==").toString());
                System.out.println(new StringBuffer().append("m_actionSequenceID =").append(sequenceIndex).toString());
                System.out.println(new StringBuffer().append("offset =").append(offset).toString());
                System.out.println(new StringBuffer().append("count=").append(owner.sequenceCounts[actionId]).toString());
            }

            frameWait = 0;
            // Backwards play ends below step 0 and wraps to the last step, or with flag 8 stays at
            // 0.
            --sequenceIndex;
            if (sequenceIndex >= 0) {
                updateParts();
            } else {
                addFlags(4);
                if (hasFlag(8)) {
                    ++sequenceIndex;
                } else {
                    sequenceIndex = owner.sequenceCounts[actionId] - 1;
                    updateParts();
                }
            }
        }

    }
}
