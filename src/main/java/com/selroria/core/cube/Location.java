package com.selroria.core.cube;

/**
 * A location of the cube: its id and name.
 */
public class Location {
    private final int id;
    private final String name;

    public Location(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Gives the name only, not the id.
        return name;
    }
}
