package com.lorlalio;

import java.util.ArrayList;
import java.util.List;

/** A trigger + parameters + a list of plain commands to run when the item triggers it. */
public class Ability {
    /** Events an ability can fire on. */
    public static final String RIGHT_CLICK = "RIGHT_CLICK";
    public static final String HIT_ENTITY = "HIT_ENTITY";
    public static final String BREAK_BLOCK = "BREAK_BLOCK";
    public static final String HOLD = "HOLD";
    public static final String SNEAK_CLICK = "SNEAK_CLICK";
    public static final String WEAR = "WEAR";

    public static final String[] TRIGGERS = {RIGHT_CLICK, SNEAK_CLICK, HIT_ENTITY, BREAK_BLOCK, HOLD, WEAR};

    /** Periodic triggers fire on an interval instead of on an event. */
    public static boolean isPeriodic(String t) {
        return HOLD.equals(t) || WEAR.equals(t);
    }

    public String trigger = RIGHT_CLICK;
    /** Minimum seconds between fires (also the run interval for HOLD / WEAR). */
    public double seconds = 1.0;
    public boolean consume = false;
    public List<String> commands = new ArrayList<>();
    public String script = "";

    public static boolean validTrigger(String t) {
        for (String s : TRIGGERS) if (s.equals(t)) return true;
        return false;
    }
}
