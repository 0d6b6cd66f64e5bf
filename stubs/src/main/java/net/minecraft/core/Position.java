// Stand-in for the host's Position: keeps the three coordinates of a point.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
