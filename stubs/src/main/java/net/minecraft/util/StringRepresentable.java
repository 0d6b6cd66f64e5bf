// Stand-in for the host's StringRepresentable: keeps the serialized name of an enum value.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
