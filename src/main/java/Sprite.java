import javax.microedition.lcdui.Image;

/**
 * Animated sprite. frameData holds 4-byte entries: a 3-bit transform plus a 13-bit record index,
 * then signed x and y offsets. Sequences are (start, length) pairs in sequenceTable.
 */
public final class Sprite {
    public int frame;
    private int baseOffset;
    private int playMode;
    private int sequence;
    public byte[] frameData;
    public byte[][] clipTables;
    private short[] sequenceTable;
    public int dataOffset;
    public int anchor;
    public int flags;
    private int tickCounter;
    public int ticksPerFrame;
    public int elapsedTicks;
    public int layerCount;
    private Image[] images;

    public Sprite(final int n, final byte[] frameData, final short[] sequenceTable) {
        this.baseOffset = -1;
        this.anchor = 20;
        this.layerCount = n;
        this.images = new Image[this.layerCount];
        this.clipTables = new byte[this.layerCount][];
        this.frameData = frameData;
        this.sequenceTable = sequenceTable;
    }

    public final boolean setSequence(final int sequence, final int playMode) {
        // A sequence of length 0 is absent: it is rejected and the current state is left
        // unchanged.
        if ((this.sequenceTable[(sequence << 1) + 1] & 0xFFFF) == 0x0) {
            return false;
        }
        this.sequence = sequence << 1;
        this.playMode = playMode;
        this.frame = 0;
        this.elapsedTicks = 0;
        this.computeFrameOffset(0);
        // computeFrameOffset leaves dataOffset alone when the start is unchanged, so frame 0 is set
        // here.
        this.dataOffset = this.baseOffset;
        return true;
    }

    public final void setTicksPerFrame(final int ticksPerFrame, final boolean b) {
        this.ticksPerFrame = ticksPerFrame;
        // Passing true restarts the tick count; otherwise it is clamped only when it already
        // exceeds the new rate.
        if (this.tickCounter > this.ticksPerFrame || b) {
            this.tickCounter = 0;
        }
    }

    public final int getSequence() {
        return this.sequence >> 1;
    }

    public final boolean hasSequence(final int n) {
        return (this.sequenceTable[(n << 1) + 1] & 0xFFFF) != 0x0;
    }

    public final boolean isSequenceFinished() {
        // Mode 2 is a finished one-shot sequence; mode 1 loops.
        return this.playMode == 2 && this.tickCounter >= this.ticksPerFrame;
    }

    public final void setImage(final int n, final Image image) {
        this.images[n] = image;
        GameCanvas.cacheImage(image, 2, false);
    }

    public final void setClipTable(final int n, final byte[] array) {
        this.clipTables[n] = array;
    }

    public final void computeFrameOffset(final int n) {
        int n2;
        if (this.sequenceTable != null) {
            // Start of the sequence, plus n whole sequence lengths; each frame step spans
            // layerCount entries of 4 bytes.
            n2 = ((this.sequenceTable[this.sequence] & 0xFFFF) + n * ((this.sequenceTable[this.sequence + 1] & 0xFFFF) * (this.layerCount << 2)));
        } else {
            n2 = 0;
        }
        // The frame offset is recomputed only when the base changes, so a call with the same base
        // keeps a frame set afterwards.
        if (this.baseOffset != n2) {
            this.baseOffset = n2;
            this.dataOffset = this.baseOffset + this.frame * (this.layerCount << 2);
        }
    }

    public final void advanceFrame() {
        if (this.frameData != null && this.tickCounter >= this.ticksPerFrame && this.playMode != 2) {
            this.tickCounter = 0;
            ++this.frame;
            final int n = (this.sequenceTable[this.sequence + 1] & 0xFFFF) - 1;
            if (this.playMode == 1) {
                if (this.frame > n) {
                    this.frame = 0;
                }
            } else if (this.frame >= n) {
                this.playMode = 2;
                this.frame = n;
            }
            this.dataOffset = this.baseOffset + this.frame * (this.layerCount << 2);
        } else {
            ++this.tickCounter;
        }
        ++this.elapsedTicks;
    }

    public final void setCurrentFrame(final int frame) {
        this.frame = frame;
        this.dataOffset = this.baseOffset + this.frame * (this.layerCount << 2);
    }

    private final int getEntryOffset(final int n) {
        // A negative offset falls back to the start of the table.
        if (this.dataOffset < 0) {
            return n << 2;
        }
        return this.dataOffset + (n << 2);
    }

    private int getFrameEntryOffset(final int n, final int n2) {
        final int n3;
        if ((n3 = this.baseOffset + n2 * (this.layerCount << 2)) < 0) {
            return n << 2;
        }
        return n3 + (n << 2);
    }

    // Low 13 bits of the entry's first two bytes index a 4-byte clip record
    private final int readClipOffset(final int n) {
        return ((this.frameData[n + 0] & 0x1F) << 8 | (this.frameData[n + 0 + 1] & 0xFF)) << 2;
    }

    public final int getOffsetX(final int n) {
        final int entryOffset = this.getEntryOffset(n);
        final byte b = this.frameData[entryOffset + 2];
        // Flag bit 2 mirrors horizontally: the offset becomes 1 - width - x, and width and height
        // swap when transform bit 4 is set.
        if ((this.flags & 0x2) == 0x0) {
            return b;
        }
        final int dataOffset = this.readClipOffset(entryOffset);
        int n2;
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            n2 = (this.clipTables[n][dataOffset + 3] & 0xFF);
        } else {
            n2 = (this.clipTables[n][dataOffset + 2] & 0xFF);
        }
        return 1 - n2 - b;
    }

    public final int getOffsetY(final int n) {
        final int entryOffset = this.getEntryOffset(n);
        final byte b = this.frameData[entryOffset + 3];
        // Flag bit 1 mirrors vertically in the same way as getOffsetX.
        if ((this.flags & 0x1) == 0x0) {
            return b;
        }
        final int dataOffset = this.readClipOffset(entryOffset);
        int n2;
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            n2 = (this.clipTables[n][dataOffset + 2] & 0xFF);
        } else {
            n2 = (this.clipTables[n][dataOffset + 3] & 0xFF);
        }
        return 1 - n2 - b;
    }

    public final short getClipWidth(final int n) {
        final int entryOffset = this.getEntryOffset(n);
        final int dataOffset = this.readClipOffset(entryOffset);
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[n][dataOffset + 3] & 0xFF);
        }
        return (short)(this.clipTables[n][dataOffset + 2] & 0xFF);
    }

    public final short getClipWidthOf(final int n, final int n2) {
        final int frameEntryOffset = this.getFrameEntryOffset(n, n2);
        final int dataOffset = this.readClipOffset(frameEntryOffset);
        if ((this.getFrameFlags(frameEntryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[n][dataOffset + 3] & 0xFF);
        }
        return (short)(this.clipTables[n][dataOffset + 2] & 0xFF);
    }

    public final short getClipHeight(final int n) {
        final int entryOffset = this.getEntryOffset(n);
        final int dataOffset = this.readClipOffset(entryOffset);
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[n][dataOffset + 2] & 0xFF);
        }
        return (short)(this.clipTables[n][dataOffset + 3] & 0xFF);
    }

    public final short getClipHeightOf(final int n, final int n2) {
        final int frameEntryOffset = this.getFrameEntryOffset(n, n2);
        final int dataOffset = this.readClipOffset(frameEntryOffset);
        if ((this.getFrameFlags(frameEntryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[n][dataOffset + 2] & 0xFF);
        }
        return (short)(this.clipTables[n][dataOffset + 3] & 0xFF);
    }

    private final int getFrameFlags(final int n, final boolean b) {
        int flags;
        if (!b) {
            flags = 0;
        } else {
            flags = this.flags;
        }
        final int n2 = (this.frameData[n + 0] & 0xE0) >> 5;
        // Only flags == 2 exactly (not a mix of bits) flips the transform bits: bit 1 when bit 4
        // is set, otherwise bit 2.
        if (flags != 2) {
            return n2;
        }
        if ((n2 & 0x4) != 0x0) {
            return n2 ^ 0x1;
        }
        return n2 ^ 0x2;
    }

    public final void drawFrame(final int n, final int n2, final int n3, final boolean b) {
        final int entryOffset = this.getEntryOffset(n3);
        final int dataOffset = this.readClipOffset(entryOffset);
        final int n4;
        // A record with width 0 is an empty slot and draws nothing.
        if ((n4 = (this.clipTables[n3][dataOffset + 2] & 0xFF)) == 0) {
            return;
        }
        final int n5 = this.clipTables[n3][dataOffset + 0] & 0xFF;
        final int n6 = this.clipTables[n3][dataOffset + 1] & 0xFF;
        final int n7 = this.clipTables[n3][dataOffset + 3] & 0xFF;
        final int n8 = n + this.getOffsetX(n3);
        final int n9 = n2 + this.getOffsetY(n3);
        // Anchor 20 is TOP|LEFT.
        GameCanvas.drawRegionAligned(GameCanvas.graphics, this.images[n3], n5, n6, n4, n7, this.getFrameFlags(entryOffset, b), n8, n9, 20);
    }

    public final void drawLayers(final int n, final int n2, final int n3, final int n4) {
        for (int i = n3; i < n4; ++i) {
            this.drawFrame(n, n2, i, true);
        }
    }
}
