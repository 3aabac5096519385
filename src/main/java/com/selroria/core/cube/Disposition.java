package com.selroria.core.cube;

/**
 * A disposition of the cube: its id and name.
 */
public class Disposition {
    private final int id;
    private final String name;

    public Disposition(int id, String name) {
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
