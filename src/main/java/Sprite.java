/*
 * Plays multi-layer sprite animation from packed byte data and draws each layer as a clipped image
 * region. sequenceTable holds a (start offset, frame count) pair per sequence; frameData holds,
 * per frame, one 4-byte entry per layer with a transform and clip index followed by signed x and y
 * offsets; each layer's clip table holds 4-byte records of source x, source y, width and height.
 * setSequence picks a sequence, advanceFrame steps frames once per tick, and dataOffset, kept up
 * to date by these, points at the current frame's entries for the getters and drawFrame. Bits 0x2
 * and 0x1 of flags mirror offsets horizontally and vertically.
 */
import javax.microedition.lcdui.Image;

public final class Sprite {
    public int frame;
    /**
     * Start of the current sequence and pose in frameData; -1 at first, so the first
     * computeFrameOffset always updates it.
     */
    private int baseOffset;
    /**
     * 1 loops, 2 holds on the last frame, and any other value plays once and then switches to 2.
     */
    private int playMode;
    /**
     * Stored doubled, as the index of the sequence's pair in sequenceTable.
     */
    private int sequence;
    public byte[] frameData;
    public byte[][] clipTables;
    private short[] sequenceTable;
    public int dataOffset;
    public int anchor;
    public int flags;
    private int tickCounter;
    public int ticksPerFrame;
    /**
     * Counts every advanceFrame call since the last setSequence.
     */
    public int elapsedTicks;
    public int layerCount;
    private Image[] images;

    public Sprite(final int layers, final byte[] frameData, final short[] sequenceTable) {
        this.baseOffset = -1;
        this.anchor = 20;
        this.layerCount = layers;
        this.images = new Image[this.layerCount];
        this.clipTables = new byte[this.layerCount][];
        this.frameData = frameData;
        this.sequenceTable = sequenceTable;
    }

    public final boolean setSequence(final int sequence, final int playMode) {
        // A frame count of 0 marks an absent sequence; nothing changes and false is returned.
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

    public final void setTicksPerFrame(final int ticksPerFrame, final boolean restart) {
        this.ticksPerFrame = ticksPerFrame;
        // A counter above the new limit, or restart, begins the count for the current frame again
        // from 0.
        if (this.tickCounter > this.ticksPerFrame || restart) {
            this.tickCounter = 0;
        }
    }

    public final int getSequence() {
        return this.sequence >> 1;
    }

    public final boolean hasSequence(final int sequenceIndex) {
        return (this.sequenceTable[(sequenceIndex << 1) + 1] & 0xFFFF) != 0x0;
    }

    public final boolean isSequenceFinished() {
        // True once the last frame of a play-once sequence has been held for ticksPerFrame further
        // calls.
        return this.playMode == 2 && this.tickCounter >= this.ticksPerFrame;
    }

    public final void setImage(final int layer, final Image image) {
        this.images[layer] = image;
        GameCanvas.cacheImage(image, 2, false);
    }

    public final void setClipTable(final int layer, final byte[] clipTable) {
        this.clipTables[layer] = clipTable;
    }

    public final void computeFrameOffset(final int pose) {
        int base;
        if (this.sequenceTable != null) {
            // Start of the sequence, plus pose whole sequence lengths; each frame step spans
            // layerCount entries of 4 bytes.
            base = ((this.sequenceTable[this.sequence] & 0xFFFF) + pose * ((this.sequenceTable[this.sequence + 1] & 0xFFFF) * (this.layerCount << 2)));
        } else {
            base = 0;
        }
        // Example: start 100, 6 frames, 2 layers and pose 1 give 100 + 1·6·8 = 148. dataOffset is
        // recomputed only when the base changes, keeping the current frame in the new pose.
        if (this.baseOffset != base) {
            this.baseOffset = base;
            this.dataOffset = this.baseOffset + this.frame * (this.layerCount << 2);
        }
    }

    public final void advanceFrame() {
        // Each frame holds for ticksPerFrame + 1 calls, since the stepping call does not count.
        // Example: ticksPerFrame 2 and 3 frames in play-once mode: calls 3 and 6 step to frames 1
        // and 2, reaching frame 2 switches the mode to 2, and isSequenceFinished turns true after
        // call 8.
        if (this.frameData != null && this.tickCounter >= this.ticksPerFrame && this.playMode != 2) {
            this.tickCounter = 0;
            ++this.frame;
            final int lastFrame = (this.sequenceTable[this.sequence + 1] & 0xFFFF) - 1;
            if (this.playMode == 1) {
                if (this.frame > lastFrame) {
                    this.frame = 0;
                }
            } else if (this.frame >= lastFrame) {
                this.playMode = 2;
                this.frame = lastFrame;
            }
            this.dataOffset = this.baseOffset + this.frame * (this.layerCount << 2);
        } else {
            ++this.tickCounter;
        }
        ++this.elapsedTicks;
    }

    public final void setCurrentFrame(final int frame) {
        // tickCounter is not reset, so the next step comes at the usual count.
        this.frame = frame;
        this.dataOffset = this.baseOffset + this.frame * (this.layerCount << 2);
    }

    private final int getEntryOffset(final int layer) {
        // A negative offset falls back to the frame at offset 0.
        if (this.dataOffset < 0) {
            return layer << 2;
        }
        return this.dataOffset + (layer << 2);
    }

    private int getFrameEntryOffset(final int layer, final int frameIndex) {
        final int frameOffset;
        // Same lookup for any frame index of the current base, leaving the sprite's own frame
        // alone.
        if ((frameOffset = this.baseOffset + frameIndex * (this.layerCount << 2)) < 0) {
            return layer << 2;
        }
        return frameOffset + (layer << 2);
    }

    // Low 13 bits of the entry's first two bytes index a 4-byte clip record
    private final int readClipOffset(final int entryOffset) {
        // Example: bytes 0x21, 0x05 give clip 1·256 + 5 = 261 and byte offset 1044; the top 3 bits
        // of the first byte are the transform read by getFrameFlags.
        return ((this.frameData[entryOffset] & 0x1F) << 8 | (this.frameData[entryOffset + 1] & 0xFF)) << 2;
    }

    public final int getOffsetX(final int layer) {
        final int entryOffset = this.getEntryOffset(layer);
        final byte offset = this.frameData[entryOffset + 2];
        if ((this.flags & 0x2) == 0x0) {
            return offset;
        }
        final int dataOffset = this.readClipOffset(entryOffset);
        int width;
        // Transform bit 0x4 swaps the record's width and height, so the other byte supplies the
        // width.
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            width = (this.clipTables[layer][dataOffset + 3] & 0xFF);
        } else {
            width = (this.clipTables[layer][dataOffset + 2] & 0xFF);
        }
        // Mirroring reflects the span offset..offset+width-1 around 0: offset -10 and width 20
        // cover -10..9 and give 1 - 20 + 10 = -9, covering -9..10.
        return 1 - width - offset;
    }

    public final int getOffsetY(final int layer) {
        final int entryOffset = this.getEntryOffset(layer);
        final byte offset = this.frameData[entryOffset + 3];
        // Vertical counterpart of getOffsetX, using flag bit 0x1 and the clip height.
        if ((this.flags & 0x1) == 0x0) {
            return offset;
        }
        final int dataOffset = this.readClipOffset(entryOffset);
        int height;
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            height = (this.clipTables[layer][dataOffset + 2] & 0xFF);
        } else {
            height = (this.clipTables[layer][dataOffset + 3] & 0xFF);
        }
        return 1 - height - offset;
    }

    public final short getClipWidth(final int layer) {
        final int entryOffset = this.getEntryOffset(layer);
        final int dataOffset = this.readClipOffset(entryOffset);
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[layer][dataOffset + 3] & 0xFF);
        }
        return (short)(this.clipTables[layer][dataOffset + 2] & 0xFF);
    }

    public final short getClipWidthOf(final int layer, final int frameIndex) {
        // Reads a clip width for any frame of the current base, not only the current frame.
        final int frameEntryOffset = this.getFrameEntryOffset(layer, frameIndex);
        final int dataOffset = this.readClipOffset(frameEntryOffset);
        if ((this.getFrameFlags(frameEntryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[layer][dataOffset + 3] & 0xFF);
        }
        return (short)(this.clipTables[layer][dataOffset + 2] & 0xFF);
    }

    public final short getClipHeight(final int layer) {
        final int entryOffset = this.getEntryOffset(layer);
        final int dataOffset = this.readClipOffset(entryOffset);
        if ((this.getFrameFlags(entryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[layer][dataOffset + 2] & 0xFF);
        }
        return (short)(this.clipTables[layer][dataOffset + 3] & 0xFF);
    }

    public final short getClipHeightOf(final int layer, final int frameIndex) {
        final int frameEntryOffset = this.getFrameEntryOffset(layer, frameIndex);
        final int dataOffset = this.readClipOffset(frameEntryOffset);
        if ((this.getFrameFlags(frameEntryOffset, true) & 0x4) != 0x0) {
            return (short)(this.clipTables[layer][dataOffset + 2] & 0xFF);
        }
        return (short)(this.clipTables[layer][dataOffset + 3] & 0xFF);
    }

    private final int getFrameFlags(final int entryOffset, final boolean applyFlags) {
        int flags;
        if (!applyFlags) {
            flags = 0;
        } else {
            flags = this.flags;
        }
        // The transform is the top 3 bits of the entry's first byte.
        final int transform = (this.frameData[entryOffset] & 0xE0) >> 5;
        // The transform changes only when flags is exactly 2: bit 0x1 flips when 0x4 is set,
        // otherwise bit 0x2.
        if (flags != 2) {
            return transform;
        }
        if ((transform & 0x4) != 0x0) {
            return transform ^ 0x1;
        }
        return transform ^ 0x2;
    }

    public final void drawFrame(final int x, final int y, final int layer, final boolean applyFlags) {
        final int entryOffset = this.getEntryOffset(layer);
        final int dataOffset = this.readClipOffset(entryOffset);
        final int width;
        // A zero-width record marks a layer that is empty in this frame, so nothing is drawn.
        if ((width = (this.clipTables[layer][dataOffset + 2] & 0xFF)) == 0) {
            return;
        }
        // The source region uses the record's own width and height; only the offsets use the
        // swapped size for a 0x4 transform.
        final int sourceX = this.clipTables[layer][dataOffset] & 0xFF;
        final int sourceY = this.clipTables[layer][dataOffset + 1] & 0xFF;
        final int height = this.clipTables[layer][dataOffset + 3] & 0xFF;
        final int drawX = x + this.getOffsetX(layer);
        final int drawY = y + this.getOffsetY(layer);
        GameCanvas.drawRegionAligned(GameCanvas.graphics, this.images[layer], sourceX, sourceY, width, height, this.getFrameFlags(entryOffset, applyFlags), drawX, drawY, 20);
    }

    public final void drawLayers(final int x, final int y, final int firstLayer, final int endLayer) {
        // Draws layers from firstLayer up to but not including endLayer, in that order, always
        // applying flags.
        for (int i = firstLayer; i < endLayer; ++i) {
            this.drawFrame(x, y, i, true);
        }
    }
}
