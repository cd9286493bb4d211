// Stand-in for Simple Voice Chat's Position (no registry serves the Simple Voice Chat API): a point in a level.
package de.maxhenkel.voicechat.api;

public interface Position {
    double getX();

    double getY();

    double getZ();
}
