/*
 * A moving unit that heads toward a target object. setTarget and attachToTarget record the target
 * and its separation point. advance then moves the unit's center a speed-scaled distance toward
 * that point, based on the milliseconds elapsed, and picks one of four facings from the step. Both
 * setters reset lastTick, so the next advance measures time from the assignment.
 */
package client;

final class Walker extends GameObject {

    private double stepX;
    private double stepY;
    double targetX2;
    double targetY2;
    byte direction = (byte)0;
    byte frameIndex = (byte)0;
    private int speed = 0;
    final WarGamePanel game;

    /**
     * Maximum health, speed, size and icon come from the panel's per-kind tables indexed by k. The
     * unit registers in the map's unit table under its id as a string. It counts toward its player
     * only when the player index is not negative.
     */
    Walker(WarGamePanel g, WorldMap m, int k, byte p) {

        super(g);
        game = g;
        map = m;
        type = 1;
        kind = k;
        player = p;
        maxHealth = g.UNIT_COSTS[k];
        speed = g.UNIT_SPEEDS[k];
        setSize(g.BUILD_SIZES[k][0], g.BUILD_SIZES[k][1]);
        icon = g.charImages[k];
        map.units.put(Integer.toString(id), this);
        if (player >= 0){
            g.players[player].units++;
        }
    }

    /**
     * A null target is ignored. Otherwise job 2 starts, recording the target's type, the target
     * point and the start time.
     */
    final void setTarget(GameObject o) {

        if (o == null){
            return;
        }
        job = (byte)2;
        jobPhase = (byte)1;
        workState = o.type;
        workUnit = o;
        updateTargetCoords(o);
        workStart = System.currentTimeMillis();
        lastTick = workStart;
    }

    /**
     * Only a target of type 0 and kind 0 is accepted; anything else leaves the current job
     * unchanged. Unlike setTarget, workStart is not reset.
     */
    final void attachToTarget(GameObject o) {

        if (o == null){
            return;
        }
        if (o.type == 0 && o.kind == 0){
            job = (byte)3;
            jobPhase = (byte)1;
            workState = o.type;
            workUnit = o;
            updateTargetCoords(o);
            lastTick = System.currentTimeMillis();
        }
    }

    final void advance(long t) {

        double d = 0.0;
        double dist;
        if (job == (byte)1 || job == (byte)2 || job == (byte)3 || job == (byte)4 || job == (byte)5 || job == (byte)6){
            // The tick distance is elapsed milliseconds times speed times map scale, divided by
            // 1000. For example, 200 ms at speed 50 with scale 0.5 gives 5.0.
            d = (t - lastTick) * speed * map.minScale / 1000.0;
            // When the remaining distance fits within this tick, the unit snaps onto the target
            // point. Only job 1 ends there; other jobs keep their value.
            if ((dist = Math.sqrt((targetX2 - getCenterX()) * (targetX2 - getCenterX()) + (targetY2 - getCenterY()) * (targetY2 - getCenterY()))) <= d){
                placeAt(targetX2, targetY2);
                if (job == (byte)1){
                    job = (byte)0;
                }
            }
            else {
                // The step is the unit vector toward the target scaled by d, so it never
                // overshoots the target point.
                stepX = d * (targetX2 - getCenterX()) / dist;
                stepY = d * (targetY2 - getCenterY()) / dist;
                // Facing is 1 for positive x, 3 for negative x, 0 for negative y and 2 for
                // positive y, taken from the larger component. On an exact diagonal tie the
                // vertical facing wins: a step of (3, -3) gives 0.
                if (stepX != 0.0 || stepY != 0.0){
                    if (stepX == 0.0){
                        if (stepY > 0.0){
                            direction = (byte)2;
                        }
                        else {
                            direction = (byte)0;
                        }
                    }
                    else if (stepY == 0.0){
                        if (stepX > 0.0){
                            direction = (byte)1;  // Right
                        }
                        else {
                            direction = (byte)3;  // Left
                        }
                    }
                    else if (stepX > 0.0){
                        if (stepX > Math.abs(stepY)){
                            direction = (byte)1;  // Right
                        }
                        else {
                            if (stepY < 0.0){
                                direction = (byte)0;
                            }
                            else {
                                direction = (byte)2;
                            }
                        }
                    }
                    else if (-stepX > Math.abs(stepY)){
                        direction = (byte)3;  // Left
                    }
                    else {
                        if (stepY < 0.0){
                            direction = (byte)0;
                        }
                        else {
                            direction = (byte)2;
                        }
                    }
                    placeAt(getCenterX() + stepX, getCenterY() + stepY);
                }
                else {
                    // A zero step, such as no elapsed time or zero speed, returns before lastTick
                    // is updated.
                    return;
                }
            }
        // lastTick is updated only for jobs 1 through 6; other jobs leave it untouched.
        lastTick = t;
        }
    }

    /**
     * The target point comes from separateX and separateY on the target with a zero offset.
     * advance does not call this, so it is fixed until this method runs again.
     */
    final void updateTargetCoords(GameObject o) {

        targetX2 = separateX(o, 0.0);
        targetY2 = separateY(o, 0.0);
    }
}
