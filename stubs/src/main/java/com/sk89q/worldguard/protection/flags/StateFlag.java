/* Stand-in for WorldGuard (com.sk89q.worldguard.protection.flags.StateFlag): only what SKCustomWeapons calls. */
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {

    public enum State { ALLOW, DENY }

    private final boolean def;

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    /** ALLOW for a flag made with default true, otherwise null (unset), as in WorldGuard. */
    public State getDefault() {
        return def ? State.ALLOW : null;
    }
}
