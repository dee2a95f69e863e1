/* Stand-in for WorldEdit (com.sk89q.worldedit.util.Location): a world name and a position. */
package com.sk89q.worldedit.util;

public record Location(String worldName, double x, double y, double z) {
}
