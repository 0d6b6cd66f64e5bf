package com.milelor.waterbending.worldgen.structure.arnis;

/**
 * Bitset-based coordinate map for fast flood fill visited tracking.
 * <p>
 * Backed by a byte array (1 bit per coordinate). For a 500×500 bounding box
 * this uses only 31.25 KB regardless of polygon size.
 *
 * @see FloodFill
 */
public class CoordinateBitmap {

    private final byte[] bits;
    private final int minX, minZ;
    private final int width, height;
    private int count;

    /**
     * Bounds are inclusive, so minX 0 and maxX 9 give width 10.
     */
    public CoordinateBitmap(int minX, int minZ, int maxX, int maxZ) {
        this.minX = minX;
        this.minZ = minZ;
        this.width  = maxX - minX + 1;
        this.height = maxZ - minZ + 1;
        // total bits = width * height
        long totalBits = (long) width * height;
        // Rounds up to whole bytes, so 10 bits need 2.
        this.bits   = new byte[(int) ((totalBits + 7) / 8)];
        this.count  = 0;
    }

    /** Returns the bit index for the given world coordinate, or -1 if out of bounds. */
    private int coordToIndex(int x, int z) {
        int localX = x - minX;
        int localZ = z - minZ;
        if (localX < 0 || localX >= width || localZ < 0 || localZ >= height) {
            return -1;
        }
        return localZ * width + localX;
    }

    /** Mark a coordinate as visited/filled. No-op if out of bounds. */
    public void set(int x, int z) {
        int bitIndex = coordToIndex(x, z);
        if (bitIndex < 0) return;
        // For example, bit 11 lives in byte 1 at offset 3.
        int byteIndex = bitIndex / 8;
        int bitOffset = bitIndex % 8;
        byte mask = (byte) (1 << bitOffset);
        // count rises only on a 0→1 change, so setting the same coordinate twice counts once. No
        // method ever clears a bit.
        if ((bits[byteIndex] & mask) == 0) {
            bits[byteIndex] |= mask;
            count++;
        }
    }

    /** Check if a coordinate has been visited/filled. Returns false if out of bounds. */
    public boolean contains(int x, int z) {
        int bitIndex = coordToIndex(x, z);
        if (bitIndex < 0) return false;
        int byteIndex = bitIndex / 8;
        int bitOffset = bitIndex % 8;
        // The byte sign-extends to int, but masking with 1 after the shift still reads bit 7
        // correctly.
        return ((bits[byteIndex] >> bitOffset) & 1) == 1;
    }

    /** Number of set bits. */
    public int getCount() {
        return count;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinZ() {
        return minZ;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
