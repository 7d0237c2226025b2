package client;

import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;
import bridge.bidding.BidCodec;
import bridge.bidding.ClientBase;

/**
 * Each request stores a state code and starts a fresh thread on this object, and run() dispatches
 * on that code. 1000 marks idle, and 1003 does nothing.
 */
public final class ClientThread extends ClientBase implements Runnable
{
    private BridgeTablePanel session = null;

    private ParamBuffer outBuffer = new ParamBuffer(80, 80, 80);

    private byte pendingValue;

    private int state = 0;

    ClientThread(byte seat)
    {
        super(seat);
    }

    final void sendStatus()
    {
        outBuffer.clear();
        // Pre-incremented, so the first status packet carries one more than the inherited starting
        // value.
        outBuffer.writeInt(++pointCount);
        outBuffer.writeInt(0);
        // 1 leaves the call to this robot: the reply to action 21 carries the byte back, and 1
        // makes BridgeTablePanel call onGameStart.
        outBuffer.writeByte((byte) 1);
        session.game.sendBytes(PacketFactory.build(16, (byte)21, seat, outBuffer));
    }

    final void processReady()
    {
        // A second go-ahead for a call already made (the table prompts the robot holding the turn
        // again when a player leaves) would call for the next seat: only the seat to call calls.
        if (rules.isFinished() || rules.currentSeat() != seat)
            return;
        // Sleeps a full second on the worker thread while holding the shared lock, then reads the
        // auction into the bounds and chooses the call.
        GameUtils.sleepMillis(1000);
        update();
        scanErrors();
        session.bidPanel.applyBid(chooseBid());
        session.sendTrickInfo(seat, this.noteSet ? this.note : "");

        // The alert text goes out with one trick-info message only. Later calls send an empty
        // string until the flag is set again.
        this.noteSet = false;
    }

    @Override
    protected final void finalize() throws Throwable
    {
        session = null;
        super.finalize();
    }

    final void flush()
    {
        this.reset();
    }

    /** The server left the call to the robot (action 21 with flag 1): choose it on the worker. */
    final void onGameStart()
    {
        state = 1001;
        schedule(state);
    }

    final void requestRead()
    {
        state = 1002;
        schedule(state);
    }

    final void requestDisconnect()
    {
        state = 1005;
        schedule(state);
    }

    private void readResponse()
    {
        // Resets to idle before the work, so a failure below still leaves the thread idle.
        state = 1000;
        try
        {
            // When no play is awaited, the card play is sent and sendReady is skipped. Exceptions
            // are printed and swallowed.
            if (!session.waitingPlay)
            {
                session.sendCardPlay(seat, selectBid());
                return;
            }
            session.sendReady();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    final void requestSend(byte value)
    {
        state = 1004;
        // Stored for run(), which answers the claim with it when the state is 1004.
        pendingValue = value;
        schedule(state);
    }

    @Override
    public final void run()
    {
        // String literals are interned, so every ClientThread and schedule() lock the same object.
        // All dispatches run one at a time.
        synchronized ("")
        {
            if (state == 1001)
            {
                processReady();
            }
            else if (state == 1002)
            {
                readResponse();
            }
            else if (state == 1005)
            {
                state = 1000;
                seat = BidCodec.partnerOf(seat);
                readResponse();
                seat = BidCodec.partnerOf(seat);
            }
            else if (state == 1003)
        	;
            else if (state == 1004)
            {
                state = 1000;
                try
                {
                	session.sendClaimReply(seat, canClaim(pendingValue));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    final void setSession(BridgeTablePanel session)
    {
        this.session = session;
    }

    private void schedule(int newState)
    {
        synchronized ("")
        {
            // The state is set under the same lock run() takes, and each thread sets its own state
            // again under that lock right before it dispatches.
            state = newState;
            final int queued = newState;
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized ("")
                    {
                        state = queued;
                        ClientThread.this.run();
                    }
                }
            });
            thread.start();
        }
    }
}
