/*
 * Holds the modifiers for one unit kind. The constructor sets each kind's starting values and full
 * energy, applyLevel rewrites them once level is set, and isValidFor tells which index a kind may
 * be used with. Monster reads range, critChance, armor, attackPower and speedFlat as health
 * percentages or speed, and Effect reads poisonDamage, kind and level.
 */
import javax.microedition.lcdui.Image;

public class UnitStats {

    int energy;
    int timer;
    int maxEnergy;
    int cooldown;

    int kind;

    int attackPower;
    int armor;
    int range;
    int critChance;
    int speedFlat;

    int poisonDamage;

    int bonusPercent;

    int bonusFlat;

    Image iconLarge;

    Image iconSmall;

    int slot;

    int level;

    /** Rest days left after a lost battle; 0 means fit to fight. Saved beside kind in "Role0006"+n. */
    int restDays;

    /** Added to the enemy's energy gain each time it sends soldiers. */
    int bonus;

    long delay;

    int baseValue;

    int moveSpeedPercent;

    boolean invulnerable;

    public UnitStats(int kind) {
        this.kind = kind;
        // Unlisted kinds keep zero modifiers; every kind gets delay 20 except kind 2, which gets
        // 30.
        delay = 20;

        switch (kind) {
            case 0:
                speedFlat = 1;
                baseValue = 200;
                break;
            case 1:
                attackPower = 10;
                armor = 10;
                range = 10;
                break;
            case 2:
                delay = 30;
                break;
            case 3:
                armor = 20;
                break;
            case 4:
                poisonDamage = 10;
                break;
            case 5:
                break;
            case 6:
                attackPower = 15;
                range = 15;
                break;
            case 7:
                break;
            case 8:
                critChance = 10;
                critDamage = 10;
                break;
            case 9:
                bonusPercent = 10;
                bonusFlat = 10;
                break;
            case 10:
                moveSpeedPercent = 25;
                break;
            case 11:
                moveSpeedPercent = -50;
                break;
            default:
                break;
        }
        // Energy starts full at 10000 raised by bonusPercent, e.g. kind 9 gets 10000 * 110 / 100 =
        // 11000 and every other kind gets 10000.
        energy = 10000 * (100 + bonusPercent) / 100;
        timer = 0;
        maxEnergy = 10000 * (100 + bonusPercent) / 100;
        cooldown = 5000;


    }

    /**
     * Sits below the constructor, but field setup runs before any constructor body, so the value
     * stored by the kind 8 case is kept.
     */
    int critDamage;

    /**
     * Levels 0 and 1 give the constructor's values, and level 2 raises them, e.g. kind 3 armor
     * from 20 to 40 and kind 4 poisonDamage from 10 to 30. Kinds 2, 5, 7 and 10, and any other
     * level, change nothing, and energy is not recomputed. Level 0 or 1 does not undo a level-2
     * speedFlat, bonusFlat or moveSpeedPercent.
     */
    public void applyLevel() {

        switch (kind) {
            case 0:
                switch (level) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        speedFlat = 2;
                        break;
                }
                break;
            case 1:
                switch (level) {
                    case 0:
                    case 1:
                        attackPower = 10;
                        armor = 10;
                        range = 10;
                        break;
                    case 2:
                        attackPower = 20;
                        armor = 20;
                        range = 20;
                        break;
                }
                break;
            case 5:
                switch (level) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        break;
                }
                break;
            case 7:
                switch (level) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        break;
                }
                break;
            case 11:
                switch (level) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        // Level 2 doubles the slowdown from -50 to -100 percent.
                        moveSpeedPercent = -100;
                        break;
                }
                break;
            case 4:
                switch (level) {
                    case 0:
                    case 1:
                        poisonDamage = 10;
                        break;
                    case 2:
                        poisonDamage = 30;
                        break;
                }
                break;
            case 2:
                switch (level) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        break;
                }
                break;
            case 3:
                switch (level) {
                    case 0:
                    case 1:
                        armor = 20;
                        break;
                    case 2:
                        armor = 40;
                        break;
                }
                break;
            case 9:
                switch (level) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        bonusFlat = 20;
                        break;
                }
                break;
            case 10:
                switch (level) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        break;
                }
                break;
            case 6:
                switch (level) {
                    case 0:
                    case 1:
                        attackPower = 15;
                        range = 15;
                        break;
                    case 2:
                        attackPower = 30;
                        range = 30;
                        break;
                }
                break;
            case 8:
                switch (level) {
                    case 0:
                    case 1:
                        critChance = 10;
                        critDamage = 10;
                        break;
                    case 2:
                        critChance = 20;
                        critDamage = 20;
                        break;
                }
                break;
        }
    }

    /**
     * True only for index 1 with kinds 1, 2 and 3, index 2 with kinds 6 and 7, and index 0 with
     * kinds 5, 9 and 11. Every other pair is false, including any pair with kind 0, 4, 8 or 10.
     */
    static boolean isValidFor(int index, UnitStats stats) {
        switch (stats.kind) {
            case 1:
                switch (index) {
                    case 1:
                        return true;
                }
                break;
            case 3:
                switch (index) {
                    case 1:
                        return true;
                }
                break;
            case 2:
                switch (index) {
                    case 1:
                        return true;
                }
                break;
            case 7:
                switch (index) {
                    case 2:
                        return true;
                }
                break;
            case 6:
                switch (index) {
                    case 2:
                        return true;
                }
                break;
            case 11:
                switch (index) {
                    case 0:
                        return true;
                }
                break;
            case 5:
                switch (index) {
                    case 0:
                        return true;
                }
                break;
            case 9:
                switch (index) {
                    case 0:
                        return true;
                }
                break;
        }
        return false;
    }
}
