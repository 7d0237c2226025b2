/*
 * Drives a computer-controlled seat in the mahjong game by choosing an action and sending it as a
 * packet through game.frame. playTurn answers another seat's discard held in game.selectedTile: it
 * tries win, kong, pong and chow in that order and otherwise sends a fallback packet. chooseTarget
 * handles the seat's own turn: it checks for a self-drawn win and a kong, then picks a discard
 * through a series of filters. Every choice reads the hands and tiles shared in the MahjongPanel.
 * A random mode, fixed for the instance's lifetime, decides whether it chows and how it discards.
 */
package client;

import app.GameConfig;
import app.PacketFactory;

// a class acts like AI and simulate players actions
final class TurnPlayer
{
	private MahjongPanel game;
	/**
	 * The seat this instance plays; it indexes game.hands and is written into every packet.
	 */
	private byte playerIndex;
	// 1 or 2; mode 2 never chows and first looks for an isolated tile to discard
	private byte mode;

	public TurnPlayer(MahjongPanel p, byte playerIndex)
	{
		game=p;
		this.playerIndex=playerIndex;
		// randomize
		mode=(byte)(Math.abs(GameConfig.random.nextInt()) % 2+1);
	}

	// play a turn
	final void playTurn()
	{
		// filter
		if(playerIndex==game.ownSeat)return;
		// check win first
		if(game.hands[playerIndex].tryImprove(game.selectedTile))
		{
			// The win packet carries four scores, one per seat k. Each is derived from the
			// winner's hand score with the flags playerIndex==k and game.ownSeat==k.
			game.frame.sendBytes(PacketFactory.build((byte)playerIndex,(byte)1,(byte)5,
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==0, game.ownSeat==0),
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==1, game.ownSeat==1),
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==2, game.ownSeat==2),
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==3, game.ownSeat==3)));
			return;
		}
		// check kong second
		if(game.hands[playerIndex].isUseful(game.selectedTile))
		{
			// Every packet from playTurn has second byte 1, against 0 in chooseTarget and 2 in
			// passTurn. The kong and pong packets differ only in the action code, 4 versus 3, and
			// carry no tiles.
			game.frame.sendBytes(PacketFactory.build(playerIndex,(byte)1,(byte)4, (short)0, (short)0, (short)0, (short)-1));
			return;
		}
		// check pong next
		if(game.hands[playerIndex].isDuplicate(game.selectedTile))
		{
			game.frame.sendBytes(PacketFactory.build(playerIndex,(byte)1,(byte)3, (short)0, (short)0, (short)0, (short)-1));
			return;
		}
		// check chow next
		if(playerIndex==(4+game.ownSeat-1)%4 && game.hands[playerIndex].isSequenceAt(game.selectedTile, (byte)0)&&this.mode!=2)
		{
			// A chow is tried only by the seat one below game.ownSeat modulo 4, and never in mode
			// 2. For example, ownSeat 0 gives seat 3; the added 4 keeps the operand non-negative.
			// The three checks pass offsets 0, 1 and 2 to isSequenceAt. They send the hand tiles
			// from tileAtOffset at +1,+2, then -1,+1, then -2,-1, placing the discard at the low,
			// middle or high end of the run.
			game.frame.sendBytes(PacketFactory.build(playerIndex, (byte)1,(byte)2,
					game.hands[playerIndex].tileAtOffset(game.selectedTile, (byte)1),
					game.hands[playerIndex].tileAtOffset(game.selectedTile, (byte)2), game.selectedTile, (short)-1));
			return;
		}
		if(playerIndex==(4+game.ownSeat-1)%4 && game.hands[playerIndex].isSequenceAt(game.selectedTile, (byte)1)&&this.mode!=2)
		{
			game.frame.sendBytes(PacketFactory.build(playerIndex,(byte)1,(byte)2,
					game.hands[playerIndex].tileAtOffset(game.selectedTile, (byte)-1),
					game.hands[playerIndex].tileAtOffset(game.selectedTile, (byte)1), game.selectedTile, (short)-1));
			return;
		}
		if(playerIndex==(4+game.ownSeat-1)%4 && game.hands[playerIndex].isSequenceAt(game.selectedTile, (byte)2)&&this.mode!=2)
		{
			game.frame.sendBytes(PacketFactory.build(playerIndex,(byte)1,(byte)2,
					game.hands[playerIndex].tileAtOffset(game.selectedTile, (byte)-2),
					game.hands[playerIndex].tileAtOffset(game.selectedTile, (byte)-1), game.selectedTile, (short)-1));
			return;
		}
		// When no claim is found, the packet with action code 1 is sent, so every call that gets
		// past the seat check sends exactly one packet.
		game.frame.sendBytes(PacketFactory.build(playerIndex,(byte)1,(byte)1, (short)0, (short)0, (short)0, (short)-1));
	}
	
	// choose the tile to discard
	final void chooseTarget()
	{
		// Stays -1 when no tile qualifies, and is then sent as the discard anyway.
		short discard=-1;
		// check win first
		if(game.hands[playerIndex].tryImprove((short)-1))
		{
			// -1: self drawn
			game.frame.sendBytes(PacketFactory.build((byte)playerIndex,(byte)0,(byte)5,
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==0, true),
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==1, true),
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==2, true),
					MahjongPanel.tileScore(game.hands[playerIndex].score, playerIndex==3, true)));
			return;
		}
		// check kong second
		if(game.hands[playerIndex].collectCandidates())
		{
			// After collectCandidates reports a kong, the first entry of game.claimTiles is sent
			// as its tile.
			game.frame.sendBytes(PacketFactory.build(playerIndex,(byte)0,(byte)4, game.claimTiles[0], (short)0, (short)0, (short)-1));
			return;
		}
		// step 1
		// scan for tiles belong to no pattern, and choose the one with minimal neighbour alternatives
		if(mode==2)
		{
			// Starting at 3 caps the minimum. When every free tile has 3 or more available copies,
			// tiles with exactly 3 still qualify and tiles with more are skipped.
			byte minimum=3;
			byte m;
			for(byte i=0;i<game.hands[playerIndex].count;i++)
			{
				// A tile counts as free when its state is 0 or 1. Negative tile entries are
				// skipped in this step only.
				if(game.hands[playerIndex].tiles[i]<0)continue;
				if(game.hands[playerIndex].states[i]!=0 && game.hands[playerIndex].states[i]!=1)continue;
				m=countFreeNeighbours(game.hands[playerIndex].tiles[i]);
				if(m<minimum)minimum=m;
			}
			for(byte i=0;i<game.hands[playerIndex].count;i++)
			{
				if(game.hands[playerIndex].tiles[i]<0)continue;
				if(game.hands[playerIndex].states[i]!=0 && game.hands[playerIndex].states[i]!=1)continue;
				// check neighbours (same tile)
				boolean validCount=false;
				// Any other free tile with the same row and column makes the tile part of a pair,
				// so it is kept.
				for(byte i2=0;i2<game.hands[playerIndex].count;i2++)
					if((game.hands[playerIndex].states[i2]==0 || game.hands[playerIndex].states[i2]==1) && i2!=i &&
						game.tiles[game.hands[playerIndex].tiles[i]].row==game.tiles[game.hands[playerIndex].tiles[i2]].row &&
						game.tiles[game.hands[playerIndex].tiles[i]].column==game.tiles[game.hands[playerIndex].tiles[i2]].column)
					{validCount=true;break;}
				if(validCount)continue;
				// check simple pattern
				if(countFreeNeighbours(game.hands[playerIndex].tiles[i])>minimum)continue;
				// else, the tile can be select
				discard=game.hands[playerIndex].tiles[i];
				break;
			}
		}
		// step 2
		// pick a tile with no same tile and no tile of the same suit one or two ranks away
		if(discard==-1)
		for(byte i=0;i<game.hands[playerIndex].count;i++)
		{
			// Takes the first free tile with neither a same-kind partner nor a same-row tile one
			// or two columns away. For example, a 5 is kept if a 3, 4, 6 or 7 of its row is held.
			if(game.hands[playerIndex].states[i]!=0 && game.hands[playerIndex].states[i]!=1)continue;
			// check neighbours (same tile)
			boolean validCount1=false;boolean validCount2=false;
			for(byte i2=0;i2<game.hands[playerIndex].count;i2++)
				if((game.hands[playerIndex].states[i2]==0 || game.hands[playerIndex].states[i2]==1) && i2!=i &&
					game.tiles[game.hands[playerIndex].tiles[i]].row==game.tiles[game.hands[playerIndex].tiles[i2]].row &&
					game.tiles[game.hands[playerIndex].tiles[i]].column==game.tiles[game.hands[playerIndex].tiles[i2]].column)validCount1=true;
			if(validCount1)continue;
			// check sequance
			for(byte i2=0;i2<game.hands[playerIndex].count;i2++)
				if((game.hands[playerIndex].states[i2]==0 || game.hands[playerIndex].states[i2]==1) && i2!=i &&
					game.tiles[game.hands[playerIndex].tiles[i]].row==game.tiles[game.hands[playerIndex].tiles[i2]].row &&
					(Math.abs(game.tiles[game.hands[playerIndex].tiles[i]].column-game.tiles[game.hands[playerIndex].tiles[i2]].column)==1 ||
					Math.abs(game.tiles[game.hands[playerIndex].tiles[i]].column-game.tiles[game.hands[playerIndex].tiles[i2]].column)==2))
					validCount2=true;
			if(validCount2)continue;
			// else, the tile can be select
			discard=game.hands[playerIndex].tiles[i];
			break;
		}
		// step 3
		// dump winds and dragons
		if(discard==-1)
		for(byte i=0;i<game.hands[playerIndex].count;i++)
		{
			if(game.hands[playerIndex].states[i]!=0 && game.hands[playerIndex].states[i]!=1)continue;
			if(game.tiles[game.hands[playerIndex].tiles[i]].row!=4 && game.tiles[game.hands[playerIndex].tiles[i]].row!=5)continue;
			discard=game.hands[playerIndex].tiles[i];
			break;
		}
		if(discard==-1)
		for(byte i=0;i<game.hands[playerIndex].count;i++)
		{
			if(game.hands[playerIndex].states[i]!=0 && game.hands[playerIndex].states[i]!=1)continue;
			// Columns 1 and 9 are tried only after no free tile in row 4 or 5 was found.
			if(game.tiles[game.hands[playerIndex].tiles[i]].column!=1 && game.tiles[game.hands[playerIndex].tiles[i]].column!=9)continue;
			discard=game.hands[playerIndex].tiles[i];
			break;
		}
		// step 3
		// if all above fails (means a hand consists of only necessary tiles), discard the first free tile
		if(discard==-1)
		for(byte i=0;i<game.hands[playerIndex].count;i++)
		{
			if(game.hands[playerIndex].states[i]!=0 && game.hands[playerIndex].states[i]!=1)continue;
			discard=game.hands[playerIndex].tiles[i];
			break;
		}
		// The discard goes out with second byte 0. If no tile had state 0 or 1, it is still -1.
		game.frame.sendBytes(PacketFactory.build((byte)playerIndex,(byte)0,(byte)0, discard, (short)0, (short)0, (short)-1));
	}

	/**
	 * Walks the index range that game.tileCounts gives for the tile's row and column. It counts
	 * copies whose variant is -1, plus copies held in another seat's hand in state 0 or 1. A
	 * lookup failure for a copy just leaves it uncounted.
	 */
	private byte countFreeNeighbours(short index)
	{
		short tileIndex2;
		byte result=0;
		for(tileIndex2=game.tileCounts[game.tiles[index].row-1][game.tiles[index].column-1][0];
			tileIndex2<=game.tileCounts[game.tiles[index].row-1][game.tiles[index].column-1][1];tileIndex2++)
		{
			if(game.tiles[tileIndex2].variant==-1)result++;
			else if(game.tiles[tileIndex2].variant>=0 && game.tiles[tileIndex2].variant<4 && game.tiles[tileIndex2].variant!=playerIndex)
				try
				{
					if(game.hands[game.tiles[tileIndex2].variant].states[game.hands[game.tiles[tileIndex2].variant].indexOf(tileIndex2)]==0
						||game.hands[game.tiles[tileIndex2].variant].states[game.hands[game.tiles[tileIndex2].variant].indexOf(tileIndex2)]==1)
						result++;
				}catch(Exception ex1){}
		}
		return result;
	}

	// pass current action
	final void passTurn()
	{
		// The only packet here with second byte 2, and all four tile fields set to -1.
		game.frame.sendBytes(PacketFactory.build(playerIndex,(byte)2,(byte)21, (short)-1, (short)-1, (short)-1, (short)-1));
	}
}
