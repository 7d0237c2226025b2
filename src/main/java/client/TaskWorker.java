/*
 * Drives a computer-controlled side on a thread of its own that starts in the constructor. Every
 * half second it starts a work job on one of the side's buildings when resources allow. It then
 * directs one found unit, first attaching it to targets and later sending it after other targets.
 * Setting the thread field to null ends the loop.
 */
package client;

final class TaskWorker implements Runnable {

    private WarGamePanel game;
    volatile Thread thread;
    private byte side;
    private int lastJobId;
    private int loadCount;
    private int transferCount;
    private int assignCount;


    TaskWorker(WarGamePanel g, byte s) {

        game = g;
        thread = null;
        lastJobId = -1;
        loadCount = 0;
        transferCount = 0;
        assignCount = 0;
        side = s;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public final void run() {

        Projectile m = null;
        Projectile r = null;
        Walker t = null;
        while (thread != null) {
            if (game.players[side].resources > game.UNIT_RANGES[0]){
                if ((m = (Projectile) game.map.getObject((byte)0, lastJobId)) == null){
                    m = game.map.findBuilding(side, 1, (byte)1);
                }
                // The building from the previous pass is reused while the map still returns it;
                // otherwise another is looked up. Work starts only on an idle building (job 0),
                // and at most 21 times, since counts 0 through 20 pass.
                if (m != null && loadCount <= 20 && m.job == 0){
                    lastJobId = m.id;
                    m.startWork((byte)1, 0);
                    loadCount++;
                }
            }
            if ((t = game.map.findUnit(side, 0, (byte)1)) != null && t.kind == 0){
                // The first six successful attachments pass (counts 0 through 5), and the count
                // rises only when a target is found. After that, units are sent to the result of a
                // second search, or to the nearest enemy unit when that search finds nothing.
                if (transferCount <= 5){
                    if ((r = game.map.findNearest(t, true, (byte)-1, 0, true)) != null){
                        t.attachToTarget(r);
                        transferCount++;
                    }
                }
                else {
                    if ((r = game.map.findNearest(t, false, side, -1, false)) != null){
                        t.setTarget(r);
                        assignCount++;
                    }
                    else {
                        t.setTarget(game.map.findNearestEnemyUnit(t, side));
                        assignCount++;
                    }
                }
            }
            // The sleep paces decisions, and any exception it throws is swallowed so the loop just
            // continues.
            try {
                Thread.sleep(500);
            }
            catch (Exception e){};
        }
    }

}
