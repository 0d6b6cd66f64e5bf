/*
 * Builds a square grid describing a walled city, one CellType per cell, entirely inside the
 * constructor; after that the grid is only read. generate runs its steps in an order where later
 * ones overwrite earlier ones: plaza, street ring, cross streets, random fill of inner cells, then
 * the wall and its four gates. cellSize is only stored and returned, for callers that turn cells
 * into blocks.
 */
package com.milelor.waterbending.worldgen.structure.util;

import net.minecraft.util.RandomSource;

public class CityLayout {
    public enum CellType { EMPTY, PLAZA, BUILDING, STREET, WALL, GATE }
    private final CellType[][] grid;
    private final int gridSize;
    private final int cellSize;

    /**
     * The default city is an 8 by 8 grid of cells that are 10 blocks across.
     */
    public CityLayout(RandomSource random) { this(random, 8, 10); }

    public CityLayout(RandomSource random, int gridSize, int cellSize) {
        this.gridSize = gridSize;
        this.cellSize = cellSize;
        this.grid = new CellType[gridSize][gridSize];
        generate(random);
    }

    private void generate(RandomSource random) {
        for (int x = 0; x < gridSize; x++)
            for (int z = 0; z < gridSize; z++)
                grid[x][z] = CellType.EMPTY;

        // For an even size this is the higher of the two middle indices: size 8 gives a center of
        // 4, leaving inner cells 1 to 3 on one side and 5 to 6 on the other.
        int center = gridSize / 2;
        grid[center][center] = CellType.PLAZA;

        // Ring of streets around the central plaza
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0) {
                    int nx = center + dx, nz = center + dz;
                    if (inBounds(nx, nz)) grid[nx][nz] = CellType.STREET;
                }

        // Main cross streets through the center
        for (int i = 0; i < gridSize; i++) {
            // Only EMPTY cells become streets, so the plaza keeps its type; the ring cells are
            // already streets.
            if (grid[center][i] == CellType.EMPTY) grid[center][i] = CellType.STREET;
            if (grid[i][center] == CellType.EMPTY) grid[i][center] = CellType.STREET;
        }

        // Fill remaining inner cells: mostly buildings, some streets
        for (int x = 1; x < gridSize - 1; x++)
            for (int z = 1; z < gridSize - 1; z++)
                if (grid[x][z] == CellType.EMPTY) {
                    if (random.nextFloat() < 0.8f) grid[x][z] = CellType.BUILDING;
                    else grid[x][z] = CellType.STREET;
                }

        // Outer wall with a gate on each side
        for (int i = 0; i < gridSize; i++) {
            // The wall overwrites every border cell, including the ends of the cross streets,
            // which the gate lines below then reopen at index center.
            grid[0][i] = CellType.WALL;
            grid[gridSize - 1][i] = CellType.WALL;
            grid[i][0] = CellType.WALL;
            grid[i][gridSize - 1] = CellType.WALL;
        }
        grid[center][0] = CellType.GATE;
        grid[center][gridSize - 1] = CellType.GATE;
        grid[0][center] = CellType.GATE;
        grid[gridSize - 1][center] = CellType.GATE;
    }

    private boolean inBounds(int x, int z) { return x >= 0 && x < gridSize && z >= 0 && z < gridSize; }
    /**
     * Out-of-range coordinates return EMPTY instead of throwing, so callers can look at the
     * neighbours of edge cells.
     */
    public CellType getCell(int x, int z) { return inBounds(x, z) ? grid[x][z] : CellType.EMPTY; }
    public int getGridSize() { return gridSize; }
    public int getCellSize() { return cellSize; }

    public int countBuildings() {
        int count = 0;
        for (int x = 0; x < gridSize; x++)
            for (int z = 0; z < gridSize; z++)
                if (grid[x][z] == CellType.BUILDING) count++;
        return count;
    }
}
