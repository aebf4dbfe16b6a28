import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas 
	implements Runnable 
{
	private static final int[] 		constTable;
	public static final int[][] 	itemTable;
	private static final int[] 		lookupTable;
	public static int 				currentState;
	private static MIDlet 			midlet;
	public static Graphics 			graphics;
	public static String 			statusText;
	private static Image			backgroundImage;
	private static Image			mainBackImage;
	private static Image			cupBackImage;
	private static Image			managerBackImage;
	private static Image			winterImage;
	private static Image			leafImage;
	private static Image			titleImage;
	private static Image			pauseImage;
	private static Image			emblemImage;
	private static Image			logoImage;
	public static byte[] 			buffer;
	public static RecordStore 		record;
	public static int 				clubBase;
	public static byte 				bits;
	public static byte 				language;
	public static short 			checksum;
	public static byte 				initialization;
	public static byte 				division;
	public static int 				cup_size;
	public static int 				default_size;
	public static int 				league_size;
	private static int[] 			bondsString;
	private static int 				database;
	private static Sprite 			currentPlayer;
	public static byte[] 			charMap;
	public static int 				fontHeight;
	private static int 				scrollX;
	private static int 				clipHeight;
	private static int 				roundCounter;
	private static int 				cameraY;
	private static int[] 			cellInfo;
	private static int 				animTick2;
	private static short[] 			cellValues;
	private static byte[] 			boardFlags;
	private static byte[] 			musicBytes;
	private static int 				animFrame2;
	private static boolean 			compactMode;
	private static boolean 			confirmPending;
	private static int 				rowCount;
	private static int[] 			fadeTable;
	private static boolean 			flagD;
	private static boolean 			gameOver;
	private static int[] 			edgeList;
	public static int 				competitionType;
	private static String[] 		team_names;
	public static int 				leagueIndex;
	public static int 				moveX;
	public static int 				moveY;
	
	private static final String[] loadStringTable( char _ending, int _stringCount ) 
	{
		String[] rawData = new String[ _stringCount ];
		// The resource name is "/" followed by the single given character. One failed read makes
		// the whole table null.
		DataInputStream ds = new DataInputStream( SoundMidlet.canvas.getClass().getResourceAsStream( "/" + _ending ) );
		
		int num = 0;
		for( ; num < _stringCount; ++num ) 
		{
			try {
				rawData[ num ] = ds.readUTF();
			} 
			catch( Throwable t ) {
				System.err.println( "Error while loading strings: " + t.toString() );
				return null;
			}
		}

		return rawData;
	}

	/**
	 * This is the band drawWrapped draws into: its top row, then its height.
	 */
	private static void setClipRange( int _y1, int _y2 ) {
		scrollX = _y1;
		clipHeight = _y2;
	}
	
	// Counts the lines of a text separated by the given character.
	private static final int countChar( String _txt, char _c ) 
	{
		// This returns separators + 1, so an empty text still counts as one line.
		int rows = 0;
		int num1 = 0;	
		do
		{
			num1 = _txt.indexOf( _c, num1 ); ++rows;
			if( num1 != -1 ) ++num1;
		}
		while ( num1 != -1 );

		return rows;
	}
	
	// Height of a multi-line text in pixels.
	public static final int measureLines( String _txt, char _c ) {
		int rows = countChar( _txt, _c );
        // Lines are fontHeight apart plus a 4-pixel gap, with no gap after the last. Three lines
        // of height 10 give 3*14-4 = 38, the same block height that drawWrapped centres.
        return rows * ( fontHeight + 4 ) - 4;	
 	}
	
	// Draws a multi-line text clipped to the range set by setClipRange.
	public static final void drawWrapped( String _text, char _c, int _x, int _y, int _anchor ) 
	{
		int rows = countChar( _text, _c );
		int len = _text.length();
		int a = 0;
		
		// BASELINE is treated like VCENTER for the whole block.
		if( ( _anchor & Graphics.BASELINE ) != 0 || ( _anchor & Graphics.VCENTER ) != 0 ) {
			_y -= ( rows * fontHeight + ( rows - 1 ) * 4 ) >> 1;
		}
		if( ( _anchor & Graphics.BOTTOM ) != 0 ) {
			_y -= rows * fontHeight + ( rows - 1 ) * 4;
		}
		
		// Vertical placement is already applied, every line is drawn from its top.
		int anchor = _anchor & ~( Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER );
		int b;

		graphics.setClip( 0, scrollX, 176, clipHeight );
		// Lines above the band are skipped but still move _y. The loop stops once _y passes the
		// bottom of the band, and the full 176x208 clip is set again afterwards.
		for( ; a < len && _y < scrollX + clipHeight; a = b + 1 ) 
		{
			b = _text.indexOf( _c, a );
			if( b == -1 )
                b = len;
				
			if( _y + fontHeight >= scrollX ) {
				drawText( _text.substring( a, b ), _x, _y, anchor | Graphics.TOP );
			}
			_y += fontHeight + 4;
		}
		graphics.setClip( 0, 0, 176, 208 );
	}
	
	// Draws a single line with the bitmap font.
	public static final void drawText( String _text, int _x, int _y, int _anchor ) 
	{	
		int width = 0;
        int height;
        // height here is the character count. Each glyph overlaps the next by one pixel, so the
        // width is the sum of advances minus count-1. Advances 6 and 7 give 12.
        char[] chars = new char[ height = _text.length() ];
        int[][] map = new int[ height ][ 2 ];
        _text.getChars( 0, height, chars, 0 );
        for( int j = 0; j < height; ++j ) {
            int i;
            // Space and '|' advance 4 pixels without drawing. A character with no glyph draws as
            // 'Z'. Only the low byte of a char indexes charMap.
            if( chars[ j ] == ' ' || chars[ j ] == '|' ) {
                map[ j ][ 0 ] = -1;
                map[ j ][ 1 ] = 4;
            } else {
                if( ( i = charMap[ chars[ j ] & 0xFF ] ) == -1 ) i = charMap[ 'Z' ];
                map[ j ][ 0 ] = i;
                map[ j ][ 1 ] = currentPlayer.getSourceXOf( 0, i );
            }
            width += map[ j ][ 1 ];
        }
        width += ( height - 1 ) * - 1;
        if( ( _anchor & Graphics.VCENTER ) != 0 || ( _anchor & Graphics.BASELINE ) != 0 ) {
            _y -= fontHeight >> 1;
		}
        else if( ( _anchor & Graphics.BOTTOM ) != 0 ) {
            _y -= fontHeight;
		}
		
        if( ( _anchor & Graphics.HCENTER ) != 0 ) {
            _x -= width >> 1;
		}
        else if( ( _anchor & Graphics.RIGHT ) != 0 ) {
            _x -= width;
		}
	
        for( int j = 0; j < height; ++j ) {
            if( map[ j ][ 0 ] != -1 ) {
                currentPlayer.setCurrentFrame( map[ j ][ 0 ] );
                currentPlayer.drawFrame( _x, _y, 0, false );
            }
            _x += map[ j ][ 1 ] - 1;
        }
	} 
	
	// Reads the settings record; a record of another version wipes all saves.
	private static final void loadConfig() {
		byte[] raw = loadRecord( "cnf" );  
		// Bytes 0 to 3 hold the hash of the MIDlet-Version property, big-endian. On a mismatch
		// clearSaves(true) drops every save and rewrites this record with the current hash, so
		// older layouts are never parsed. The record must be at least 20 bytes.
		if( midlet.getAppProperty( "MIDlet-Version" ).hashCode() != ( ( ( raw[ 0 ] & 0xFF ) << 24 ) + ( ( raw[ 1 ] & 0xFF ) << 16 ) + ( ( raw[ 2 ] & 0xFF ) << 8 ) + ( raw[ 3 ] & 0xFF ) ) ) {
			clearSaves( true );
		}
		else {
			language = raw[ 4 ]; 
			bits = raw[ 5 ];
			itemTable[ 4 ][ 0 ] = 1 + ( raw[ 6 ] & 0x01 );
			itemTable[ 5 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 1 ) & 0x01 );
			itemTable[ 3 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 2 ) & 0x01 );
			itemTable[ 1 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 3 ) & 0x03 );
			itemTable[ 0 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 5 ) & 0x03 );
			division = raw[ 7 ];
			clubBase = ( ( raw[ 8 ] & 0xFF ) << 16 ) + ( ( raw[ 9 ] & 0xFF ) << 8 ) + ( raw[ 10 ] & 0xFF );
			initialization = raw[ 11 ];
			cup_size = ( ( raw[ 12 ] & 0xFF ) << 8 ) + ( raw[ 13 ] & 0xFF );
			default_size = ( ( raw[ 14 ] & 0xFF ) << 8 ) + ( raw[ 15 ] & 0xFF );
			league_size = ( ( raw[ 16 ] & 0xFF ) << 8 ) + ( raw[ 17 ] & 0xFF );
			checksum = ( short )( ( ( raw[ 18 ] & 0xFF ) << 8 ) + ( raw[ 19 ] & 0xFF ) );
		}
	}	

	private static final byte[] 	 buildConfig() {
		int versionHash = midlet.getAppProperty( "MIDlet-Version" ).hashCode();
		byte[] raw = new byte[ 20 ];
		raw[ 0 ] = ( byte)( ( versionHash & 0xFF000000 ) >> 24 );
		raw[ 1 ] = ( byte)( ( versionHash & 0xFF0000 ) >> 16 );
		raw[ 2 ] = ( byte)( ( versionHash & 0xFF00 ) >> 8 );
		raw[ 3 ] = ( byte)( versionHash & 0xFF );
		raw[ 4 ] = language; 
		raw[ 5 ] = bits; 
		// Packs five options into one byte: itemTable[4] in bit 0, [5] in bit 1, [3] in bit 2, [1]
		// in bits 3-4 and [0] in bits 5-6, each stored minus one. Values 2,1,2,3,1 give 1+0+4+16+0
		// = 21. loadConfig must unpack the same bits.
		raw[ 6 ] = ( byte)( ( itemTable[ 4 ][ 0 ] - 1 ) + ( ( itemTable[ 5 ][ 0 ] - 1 ) << 1 ) + ( ( itemTable[ 3 ][ 0 ] - 1 ) << 2 ) + ( ( itemTable[ 1 ][ 0 ] - 1 ) << 3 ) + ( ( itemTable[ 0 ][ 0 ] - 1 ) << 5 ) ); 
		raw[ 7 ] = division;
		raw[ 8 ] = ( byte ) ( ( clubBase & 0xff0000 ) >> 16);
		raw[ 9 ] = ( byte ) ( ( clubBase & 0xff00 ) >> 8);
		raw[ 10 ] = ( byte ) ( ( clubBase & 0xff ) );
		raw[ 11 ] = initialization;
		raw[ 12 ] = ( byte )( (cup_size & 0xFF00) >> 8 );
		raw[ 13 ] = ( byte )( (cup_size & 0xff) );
		raw[ 14 ] = ( byte )( (default_size & 0xFF00) >> 8 );
		raw[ 15 ] = ( byte )( (default_size & 0xff) );
		raw[ 16 ] = ( byte )( (league_size & 0xFF00) >> 8 );
		raw[ 17 ] = ( byte )( (league_size & 0xff) );
		raw[ 18 ] = ( byte ) ( (checksum & 0xFF00) >> 8 );
		raw[ 19 ] = ( byte ) ( ( checksum & 0xff) );
		return raw;
	}

	private static final void saveConfig() {
		saveRecord( "cnf", buildConfig(), 20 );
	}
	
	// Sizes the tables for the selected competition.
	private static final void initCompetition() {
		confirmPending = false;
        animFrame2 = 0;
		// n is the number of shorts kept per team. selectOrder and playRound address rows with a
		// stride of 8, so only the n = 8 layouts can be ranked. animTick2 becomes the team count
		// that every later loop uses.
		int teamCount = 16;
		int n = 2;
		if( competitionType == 8 ) {
			teamCount = 20;
			n = 8;
			cameraY = 19;
			boardFlags = new byte[ teamCount ];
			for( int i = teamCount; i > 0; --i ) {
				boardFlags[ i - 1 ] = ( byte )( i - 1 );
			}
			compactMode = false;
			rowCount = 0;
			itemTable[ 12 ][ 0 ] = 2;
		}
		else if( competitionType == 10 ) {
			teamCount = 10;
			n = 8;
			cameraY = 9;
			flagD = false;
			fadeTable = new int[ teamCount ];
			boardFlags = new byte[ teamCount ];
			for( int i = teamCount; i > 0; --i ) {
				boardFlags[ i - 1 ] = ( byte)( i - 1 );
			}
			compactMode = false;
			rowCount = 0;
			gameOver = false;
			itemTable[ 12 ][ 0 ] = 2;
		}
		else {
			if( database > 5 ) {
				if( database == 7 ) {
					teamCount = 32;
					cameraY = 7;
					rowCount = 3;
				}
				else {
					teamCount = 16;
					cameraY = 6;
					rowCount = 2;
				}
				if( roundCounter <= 3 ) {
					n = 8;
					compactMode = true;
					boardFlags = new byte[ teamCount ];
					for( int i = teamCount; i > 0; --i ) {
						boardFlags[ i - 1 ] = ( byte)( i - 1 );
					}
					itemTable[ 12 ][ 0 ] = 2;
				}	
				else {
					n = 2;
					teamCount /= 2;
					compactMode = false;
					itemTable[ 12 ][ 0 ] = 1;
				}
			}
			else {
				teamCount = 16;
				cameraY = 4;
				rowCount = 3;
				compactMode = false;
				itemTable[ 12 ][ 0 ] = 1;
			}
		}
		cellInfo = new int[ teamCount * 3 ];
		cellValues = new short[ teamCount * n ];
		animTick2 = teamCount;
	}
	
	private static final void clearTables() {
		cellInfo = null;
		cellValues = null;
		boardFlags = null;
		fadeTable = null;
		edgeList = null;	
	}
	
	// Picks random opponents from the division lists and loads their data.
	private static final void loadTeams() 
	{
		openResource( "/m" );
		loadIndexData( 1045, 642 );
		closeStream();
		int count;
		int[] candidates;
		if( itemTable[ 14 ][ 0 ] == 1 ) {
			if( database != 6 && database != 5 ) {
				// Each list in buffer starts at bondsString[k]: a count byte, then that many
				// big-endian 16-bit team offsets.
				candidates = new int[ count = buffer[ bondsString[ leagueIndex ] ] ];
				int pos = bondsString[ leagueIndex ] + 1;
				for( int i = 0; i < count; ++i ) {
					candidates[ i ] = ( buffer[ pos++ ] & 0xFF ) << 8 | buffer[ pos++ ] & 0xFF;
				}
			}
			else {
				candidates = new int[ count = buffer[ bondsString[ 2 ] ] + buffer[ bondsString[ 1 ] ] + buffer[ bondsString[ 3 ] ] + buffer[ bondsString[ 4 ] ] ];
				int section = 1;
				int pos = 0;
				int sectionEnd = 0;
				for( int i = 0; i < count; ++i ) {
					if( i >= sectionEnd ) {
						pos = bondsString[ section ] + 1;
						sectionEnd += buffer[ bondsString[ section++ ] ];
					}
					candidates[ i ] = ( buffer[ pos++ ] & 0xFF ) << 8 | buffer[ pos++ ] & 0xFF;
				}
			}
			if( competitionType == 10 ) {
				int slot = animTick2;
				// Drawn entries are set to -1 so no team is taken twice. The list must hold enough
				// ids other than the player's for the retry loop to end.
				while( slot-- > 0 ) {
					int pick;
					int teamId;
					do {
						pick = FixedMath.nextRandom( count );
					}
					while( ( teamId = candidates[ pick ] ) == -1 || teamId == cellInfo[ 0 ] );
					fadeTable[ slot ] = teamId;
					candidates[ pick ] = -1;
				}
			}
		}
		else {
			int pos = 0;
			int section = 1;
			int taken = 0;
			candidates = new int[ count = animTick2 - 1 ];
			if( competitionType != 10 ) {
				if( database != 6 && database != 5 ) {
					byte listSize = buffer[ bondsString[ leagueIndex ] ];
					pos = bondsString[ leagueIndex ] + 1;
					if( listSize > animTick2 ) {
						// When the list is longer than the table, the reader skips past it (2
						// bytes per id) and reads the data that follows instead.
						pos += listSize << 1;
					}
				}
				for( int i = 0; i < count; ++i ) {
					int teamId;
					do {
						if( database == 6 || database == 5 ) {
							if( taken <= 0 ) {
								pos = bondsString[ section ] + 1 + ( buffer[ bondsString[ section++ ] ] << 1 );
								// Databases 5 and 6 take animTick2/4 ids from after each section's
								// list. With 16 teams that is 4 per section.
								taken = animTick2 >> 2;
							}
							taken--;
						}
					}
					while( ( teamId = ( buffer[ pos++ ] & 0xFF ) << 8 | buffer[ pos++ ] & 0xFF ) == cellInfo[ 0 ] );
					candidates[ i ] = teamId;
				}
			}
			else {
				if( database != 5 ) {
					pos = bondsString[ leagueIndex ] + 1 + ( buffer[ bondsString[ leagueIndex ] ] << 1 );
				}
				// This fills animTick2 ids into fadeTable, then animTick2-1 into candidates. With
				// database 5 it reads across sections 1 to 3 in turn, one entry deeper each pass.
				for( int i = 0; i < ( animTick2 << 1 ) - 1; ++i ) {
					int teamId;
					do {
						if( database == 5 ) {
							pos = bondsString[ section ] + 1 + ( buffer[ bondsString[ section ] ] << 1 ) + ( taken << 1 );
							if( ++section >= 4 ) {
								section = 1;
								taken++;
							}
						}
					}
					while( ( teamId = ( buffer[ pos++ ] & 0xFF ) << 8 | buffer[ pos++ ] & 0xFF ) == cellInfo[ 0 ] );
					if( i < animTick2 ) {
						fadeTable[ i ] = teamId;
					}
					else {
						candidates[ i - animTick2 ] = teamId;
					}
				}
			}
		}
		openResource( "/o" );
		loadIndexData( 0, 23037 );
		closeStream();
		// Slot 0 keeps the player's team.
		int slot = animTick2;
		while( slot-- > 1 ) {
			int pick;
			int teamId;
			do {
				pick = FixedMath.nextRandom( count );
			}
			while( ( teamId = candidates[ pick ] ) == -1 || teamId == cellInfo[ 0 ] );
			cellInfo[ slot * 3 ] = teamId;
			// The team offset indexes the "/o" data. Its first byte goes to slot +1, and a 24-bit
			// rating sits 113 bytes further on.
			cellInfo[ slot * 3 + 1 ] = buffer[ teamId ];
			cellInfo[ slot * 3 + 2 ] = ( buffer[ teamId + 113 ] & 0xFF ) << 16 | ( buffer[ teamId + 113 + 1 ] & 0xFF ) << 8 | buffer[ teamId + 113 + 2 ] & 0xFF;
			team_names[ slot ] = readTeamName( teamId );
			candidates[ pick ] = -1;
		}
		clearBuffers();
	}
	
	private static final int mapModeToId(  ) {
		switch( database ) {
			case 1: return 0x01;
			case 2: return 0x02;
			case 3: return 0x03;
			case 4: return 0x04;
			case 7: return 0x00;
			case 8: return 0x06;
			// Databases 5 and 6 have no id and return -1.
			default: return -1;
		}
	}

	private static final String readTeamName( int _offs ) {
		try
		{
			_offs += 149;
			// The 16-bit length at offset 149 says how much to skip. Next comes a 2-byte length
			// and a UTF string, and the stream spans x+2 bytes so readUTF sees its own prefix.
			_offs += ( ( ( buffer[ _offs ] & 0xFF ) << 8 ) | ( buffer[ _offs + 1 ] & 0xFF ) ) + 2;
			int x = ( ( buffer[ _offs ] & 0xFF ) << 8 ) | ( buffer[ _offs + 1 ] & 0xff);
			return DataInputStream.readUTF( new DataInputStream( new ByteArrayInputStream( buffer, _offs, x + 2 ) ) );
		}
		catch( Throwable t ) {
			System.err.println( "Error while loading team's name for a competition: " + t.toString() );
			return null;
		}
	}

	private static final void loadTeamNames() {
		openResource( "/o" );
		loadIndexData( 0, 0x59FD );
		closeStream();
		team_names = new String[ animTick2 ];
		for ( int i = 0; i < team_names.length; ++i ) {
			team_names[ i ] = readTeamName( cellInfo[ i * 3 ] );
		}
		clearBuffers();
	}
	
	// Simulates a match: scores, then the goals spread over three periods per team.
	private static final int[] decodeMatch( int _home, int _away ) {
		int homeRating = cellInfo[ _home * 3 + 2 ];
		int awayRating = cellInfo[ _away * 3 + 2 ];
		int lead = ( FixedMath.nextRandom( 6 ) == 5 ) ? FixedMath.nextRandom( 3 ) : 0;
		int sum = ( homeRating + awayRating ) >> 1;
		// A draw is anything at or above homeRating+awayRating. In league, competition 10 and
		// early cup rounds the bound grows by half the ratings sum, which only widens the draw
		// band. Ratings 60 and 40 give 0-59 home win, 60-99 away win and 100-149 draw.
		int total = FixedMath.nextRandom( homeRating + awayRating + ( ( competitionType == 10 || competitionType == 8 || ( database > 5 && roundCounter < 3 ) ) ? sum : 0 ) );
		int homeScore = 0, awayScore = 0;
		if ( total < homeRating ) {
			awayScore = FixedMath.nextRandom( 2 );
			// The winner always scores at least one more than the loser, who scores 0 or 1. About
			// one match in six gets a random extra margin through lead.
			homeScore = 1 + awayScore + FixedMath.nextRandom( 3 - awayScore + lead );
		}
		else if ( total < ( homeRating + awayRating ) ) {
			homeScore = FixedMath.nextRandom( 2 );
			awayScore = 1 + homeScore + FixedMath.nextRandom( 3 - homeScore + lead );
		}
		else {
			homeScore = awayScore = FixedMath.nextRandom( 2 );
		}
		// Index 0 and 1 hold the final score. Indexes 2-4 split the home goals and 5-7 the away
		// goals over the three periods.
		int[] lists = new int[ 8 ];
		lists[ 0 ] = homeScore;
		lists[ 1 ] = awayScore;
		if ( homeScore != 0 ) {
			int z = homeScore;
			while( z-- > 0 ) lists[ 2 + FixedMath.nextRandom( 3 ) ]++;
		}
		if ( awayScore != 0 ) {
			int z = awayScore;
			while( z-- > 0 ) lists[ 5 + FixedMath.nextRandom( 3 ) ]++;
		}
		return lists;
	}
	
	// Orders the teams in [_start, _end) by points, goal difference and goals scored.
	private static final void selectOrder( int _start, int _end ) {
		// This is a selection sort on rows of 8 shorts, ranked by points, then goal difference,
		// then goals for. Full ties keep the lower index. The used mask is an int, so team indexes
		// must stay below 32. boardFlags[i] receives the absolute team index.
		int used = 0;
		for( int i = _start; _end != i; ++i ) {
			short home = -1;
			short min = -128;
			short lastTitle = -1;
			int jep = -1;
			for( int j = _start; _end != j; ++j ) {
				if( ( used & ( 1 << j ) ) != 0 ) {
                    continue;
                }
				int o = j << 3;
				short title = cellValues[ o ];
				short minimum = cellValues[ o + 6 ];
				short lastHome = cellValues[ o + 4 ];
				if( title > home ) {
					home = title;
					min = minimum;
					lastTitle = lastHome;
					jep = j;
				}
				else if( title == home ) {
					home = title;
					if( minimum > min ) {
						min = minimum;
						lastTitle = lastHome;
						jep = j;
					}
					else if( minimum == min ) {
						min = minimum;
						if( lastHome > lastTitle ) {
							lastTitle = lastHome;
							home = title;
							jep = j;
						}
					}
				}
			}
			boardFlags[ i ] = ( byte )jep;
			used |= ( 1 << jep );
		}
	}
	
	// Plays one round: the player's match plus simulated ones, then updates the standings.
	private static final void playRound() 
	{
		// Pair 0 is the player's match. Its home row is always row 0 and its score comes from
		// GameSettings.cellCounts, not decodeMatch. musicBytes holds a (home, away) pair of team
		// indexes per match, and animFrame2 is the match count.
		updateScores( 0, ( int )( musicBytes[ 1 ] << 0x03 ), ( short )GameSettings.cellCounts[ 0 ], ( short )GameSettings.cellCounts[ 1 ] );
		buildEdgeList();
		for( int pos = 1; animFrame2 != pos; ++pos ) {
			byte home = musicBytes[ pos << 1 ];
			byte away = musicBytes[ ( pos << 1 ) + 1 ];
			int[] score = decodeMatch( home, away );
			updateScores( home << 3, away << 3, ( short )score[ 0 ], ( short )score[ 1 ] );
			addEdges( score, home, away );
		}

		if( !compactMode ) {
            selectOrder( 0, animTick2 );
		}
        else {
			int groups = animTick2 >> 2;
			for( int i = 0; groups != i; ++i ) {
				int s = i << 2;
				selectOrder( s, s + 4 );
			}
			// In the group stage, boardFlags[0] and [1] are the top two of the first group. If
			// neither is team 0, confirmPending is set and the round counter stops advancing.
			if( roundCounter == 2 ) {
				if( boardFlags[ 0 ] != 0 && boardFlags[ 1 ] != 0 ) {
					confirmPending = true;
				}
			}
		}
		if( !confirmPending ) roundCounter++;
		sortEdges();
		pruneEdges(  false );
	}

	// Records a match result in both teams' rows.
	private static final void updateScores( int _offs1, int _offs2, short _score1, short _score2 ) {

		// Goals scored.
		cellValues[ _offs1 + 7] = _score1;
		cellValues[ _offs2 + 7] = _score2;

		// Row layout, 8 shorts per team: 0 points, 1 wins, 2 draws, 3losses, 4 goals for, 5 goals
		// against, 6 goal difference, 7 goals in the last match. A win earns 3 points and a draw
		// 1.
		cellValues[ _offs1 + 4] += _score1; 
		cellValues[ _offs1 + 5] += _score2; 
		cellValues[ _offs1 + 6] += _score1; 
		cellValues[ _offs1 + 6] -= _score2;
		cellValues[ _offs2 + 4] += _score2; 
		cellValues[ _offs2 + 5] += _score1; 
		cellValues[ _offs2 + 6] += _score2; 
		cellValues[ _offs2 + 6] -= _score1;

		if( _score1 > _score2 ) {
			cellValues[ _offs1 + 1]++;
			cellValues[ _offs1 + 0] += 3;
			cellValues[ _offs2 + 3]++;
		} 
		else if( _score2 > _score1 ) {
			cellValues[ _offs2 + 1]++;
			cellValues[ _offs2 + 0] += 3;
			cellValues[ _offs1 + 3]++;
		} 
		else {
			cellValues[ _offs2 + 2]++;
			cellValues[ _offs2 + 0]++;
			cellValues[ _offs1 + 2]++;
			cellValues[ _offs1 + 0]++;
		}
	}

	private static final void saveGame() {
		String recordName = null;
		int flag = 0;
		// The size is 2 header bytes, 2 per team id, one edge-count byte and 4 per edge, plus the
		// mode block. A compact cup of 32 teams with no edges takes 2+64+1+1+192 = 260.
		int size = 2 + ( animTick2 << 1 ) + 1;
		int num = 0;
		if( edgeList == null ) {
            num = 0;
        }
        else {
            num = edgeList.length;
        }
		size += ( num << 2 );
		if( competitionType == 9 ) {
			if( compactMode ) {
                size += ( 1 + animTick2 * 6 );
            }
            else {
                size += 1 + animTick2;
            }
			flag = 2;
			recordName = "cup";
		}
		else if( competitionType == 8 ) {
			size += ( animTick2 * 6 );
			flag = 1;
			recordName = "lg";
		}
		else {
			size += 1 + ( animTick2 << 3 );
			flag = 4;
			recordName = "ml";
		}
	
		byte[] raw = new byte[ size ];
		int pos = 0;
		// The high nibble holds database and the low nibble itemTable[1][0], so 7 and 2 give 0x72.
		// Team ids are stored in 16 bits.
		raw[ pos++ ] = ( byte ) ( ( ( database & 0xF ) << 4 ) + itemTable[ 1 ][ 0 ] );
		raw[ pos++ ] = ( byte )roundCounter;
		for( int i = 0; animTick2 != i; ++i ) {
			raw[ pos++ ] = ( byte )( ( cellInfo[ i * 3] & 0xff00) >> 8);
			raw[ pos++ ] = ( byte )( ( cellInfo[ i * 3 ] & 0xff ) );
		}
		if( competitionType == 9 ) {
			pos = writeState( raw, pos );
			cup_size = size;
		}
		else if( competitionType == 8 ) {
			pos = writeCells( raw, pos );
			default_size = size;
		}
		else {
			pos = writeOrder( raw, pos );
			league_size = size;
		}
	
		// The edge count is a single byte, so it must stay below 256 to read back.
		raw[ pos++ ] = ( byte )num;
	
		for( int i = 0; num != i; ++i ) {
			raw[ pos++ ] = ( byte )( ( edgeList[ i ] & 0xFF000000 ) >> 24 );
			raw[ pos++ ] = ( byte )( ( edgeList[ i ] & 0xFF0000 ) >> 16 );
			raw[ pos++ ] = ( byte )( ( edgeList[ i ] & 0xFF00 ) >> 8 );
			raw[ pos++ ] = ( byte )( edgeList[ i ] & 0xFF );
		}
	
		// Bits 1 ("lg"), 2 ("cup") and 4 ("ml") mark which saves exist. saveConfig runs after the
		// record so the stored size and flag match it.
		initialization |= flag;
		saveRecord( recordName, raw, size );
		saveConfig();
	}

	private static final void clearSaves( boolean _all ) {
		// Competition 10 shares the "ml" record and bit 4 with any type other than 8 and 9,
		// matching saveGame.
		if( competitionType == 9 || _all ) {
			initialization &= ~2;
			cup_size = 0;
			deleteRecord( "cup" );
		}
		if( competitionType == 8 || _all ) {
			initialization &= ~1;
			default_size = 0;
			deleteRecord( "lg" );
		}
		if( competitionType == 10 || _all ) {
			initialization &= ~4;
			league_size = 0;
			deleteRecord( "ml" );
		}
		saveConfig();
	}
}
