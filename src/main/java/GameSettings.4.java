import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameSettings
{
	public static final int[] cursorOffsets =
	{
		0, 0, 2, 0, 0, 253, 0, 0, 254, 0, 0, 89, 0, 0, 130, 0, 0, 216,
	};

	public static final int[] cellCounts = new int[6];
	public static final int[] homePos = new int[2];
	public static short[] shortBuffer;
	private static int[] boundsB =
	{
		9600, 13000, 9600, 14000, 9600, 15000, 9600, 16000, 11600, 14000, 11600, 15000, 11600,
		16000, 11600, 17000, 10000, 14000, 10350, 14000, 10700, 14000, 11000, 14000, 11300, 14000,
	};

	private static int[] boundsC =
	{
		-1500, 16000, -3000, 14000, 3000, 14000, 1500, 16000, 6000, 14000, 8000, 18000, 9000,
		16000, 13000, 19000, 13200, 14000, 13500, 16000,
	};

	private static final int[] palette =
	{
		0xa10400, 0xff3c00, 0xff9c00, 0xffff40,
	};

	public static final int[] baseOffsets =
	{
		2374750, 21756, 0, 0,
	};

	private static final int[] neighborOffsets =
	{
		-1, -1, 0, -1, 1, -1,
		-1, 0, 1, 0,
		-1, 1, 0, 1, 1, 1,
	};

	private static final int[] offsetsC =
	{
		-2, -2, -2, -3, -2, -4,
		-1, -2, -1, -3, -1, -4, -1, -5,
	};
	public static final int[] frameIndices;

	private static final boolean[] flags;

	private static final int[] points;

	public static boolean isHidden;
	public static int animTick;
	public static boolean mirrored;
	private static String currentLabel;
	public static int markerX;
	public static int bonus;

	private static int[] hudPositions;
	public static int centerX;
	public static int cameraIndex;
	public static Creature playerSprite;
	public static int playerSide;
	public static Creature[] sprites;
	public static String[] textTable;
	public static Creature leftSprite;
	public static Creature bannerSprite;
	public static int clearTimer;
	private static short[][] markerTemplates;
	public static boolean hasSelection;
	public static boolean clearScreen;
	private static Image cursorImage;
	private static Image backgroundImage;
	public static byte[] bytesE;
	private static Sprite radarWidget;
	private static int blinkTimer;
	public static Image[] barImages;
	public static int pendingTicks;
	private static Image imageW;
	private static int hudX;
	private static int bounceCount;
	private static int chargeLevel;
	private static int flashTimer;
	private static int[][] frameHistory;
	public static int stateIndex;
	public static int historyHead;
	public static int historyChecksum;
	public static boolean raceOver;
	public static boolean gameOver;
	public static boolean ghostEnabled;
	public static int holdCounter;
	public static boolean loopEnabled;
	private static int[] particleOffsets;
	public static int[][] roadSegments;
	public static Creature[] nearestBySide;
	public static byte[][] inputState;
	public static short[] cellCosts;
	public static byte[] cellOccupancy;
	public static int fadeAlpha;
	public static int dimLevel;
	public static boolean boundsLocked;
	public static Creature focusTarget;
	public static int indexN;
	public static Creature[] candidates;
	public static int[] heights;
	public static Creature[] cachedItems;
	public static int[][] anchorPositions;
	public static int frameTick;
	public static int currentState;
	public static int actionFlags;
	public static Creature activeItem;

	public final static Image[] loadFrames(int start, int srcPos, int length, int extra)
	{
		// The header is a big-endian 16-bit image count followed by one 16-bit start offset per
		// image. The last image runs to the end of dataBuffer.
		final int count=(GameCanvas.dataBuffer[0]&0xFF)<<8|(GameCanvas.dataBuffer[1]&0xFF);
		int pos=2;
		final int[] offsets=new int[count];
		for(int i=0;i<count;i++)
		{
			offsets[i]=(GameCanvas.dataBuffer[pos]&0xFF)<<8|(GameCanvas.dataBuffer[pos+1]&0xFF);
			pos+=2;
		}
		final Image[] images=new Image[count];
		for(int i=0;i<count;i++)
		{
			int size;
			if(i<count-1)
			{
				size=offsets[i+1]-offsets[i];
			}
			else
			{
				size=GameCanvas.dataBuffer.length-offsets[i];
			}
			// An entry whose offset equals the next one has size 0 and stays null in the result.
			if(size>0)
			{
				// Overwrites length bytes inside each image at offsets[i]+start before decoding,
				// so the CRC at offsets[i]+start+extra has to be recomputed for every image.
				System.arraycopy(GameCanvas.dataBuffer2,srcPos,GameCanvas.dataBuffer,offsets[i]+start,length);
				images[i]=createPngImage(offsets[i],size,offsets[i]+start+extra);
			}
		}
		return(images);
	}

	// Recomputes the CRC of the patched PNG chunk before decoding the image.
	private final static Image createPngImage(int start, int length, int end)
	{
		if(null==GameCanvas.crcTable)
		{
			GameCanvas.crcTable=new int[256];
			for(int n=0;n!=256;n++)
			{
				int c=n;
				for(int k=8;k!=0;k--)
				{
					if(0==(c&1))
					{
						c=c>>>1;
					}
					else
					{
						c=0xEDB88320^(c>>>1);
					}
				}
				GameCanvas.crcTable[n]=c;
			}
		}
		int crc=0xffffffff;
		// PNG chunk CRCs cover the chunk type and data but not the length. 8 signature bytes, a
		// 25-byte IHDR chunk and a 4-byte length put the type of the chunk after IHDR at start+37.
		// The loop stops only at exactly end, so end must not be less than start+37.
		for(int i=start+8+29;i!=end;i++)
		{
			crc=GameCanvas.crcTable[(crc^GameCanvas.dataBuffer[i])&0xFF]^(crc>>>8);
		}
		final int value=~crc;
		// The CRC is stored big-endian right after the patched chunk data, where PNG expects it.
		GameCanvas.dataBuffer[end]=(byte)(value>>24);
		GameCanvas.dataBuffer[end+1]=(byte)(value>>16);
		GameCanvas.dataBuffer[end+2]=(byte)(value>>8);
		GameCanvas.dataBuffer[end+3]=(byte)value;
		return(Image.createImage(GameCanvas.dataBuffer,start,length));
	}

	private static void loadResources()
	{
		GameCanvas.openResource("/t");
		backgroundImage=loadImage(1455,2768);
		bytesE=loadBytes(4223,24);
		final byte[] codes=loadBytes(4247,40);
		shortBuffer=loadShorts(4287,12);
		radarWidget=new Sprite(2,codes,shortBuffer);
		radarWidget.setImage(0,backgroundImage);
		radarWidget.setFrameData(0,bytesE);
		radarWidget.setImage(1,backgroundImage);
		radarWidget.setFrameData(1,bytesE);
		radarWidget.setSequence(0,0);
		radarWidget.setTicksPerFrame(1,true);
		GameCanvas.clearBuffers();
		// row carries on from 8 into the second loop, so rows 4..7 take frame 1 and rows 8..9 take
		// frame 0. markerTemplates needs at least 10 rows of 9 entries.
		int row=4;
		short frameX=radarWidget.getSourceX(1);
		short frameY=radarWidget.getSourceY(1);
		for(;row<8;row++)
		{
			markerTemplates[row][7]=frameX;
			markerTemplates[row][8]=frameY;
		}
		final short x0=radarWidget.getSourceX(0);
		final short y0=radarWidget.getSourceY(0);
		final int dx=x0-FixedMath.abs(radarWidget.getOffsetX(0));
		markerTemplates[8][5]=(short)dx;
		markerTemplates[9][5]=(short)-dx;
		final int dy=FixedMath.abs(radarWidget.getOffsetY(0));
		for(;row<10;row++)
		{
			markerTemplates[row][6]=(short)-dy;
			markerTemplates[row][7]=x0;
			markerTemplates[row][8]=y0;
		}
	}

	private final static void computeScreenPos(int x, int y)
	{
		if(mirrored)
		{
			x=-x;
		}
		// Maps world x and y onto the HUD map around hudPositions[39] and [40]. x=-128 lands
		// exactly on that centre, and y is subtracted so larger y draws higher.
		chargeLevel=hudPositions[39]+((x+128)*hudX>>16);
		flashTimer=hudPositions[40]-((y+128)*bounceCount>>16);
	}

	public final static void drawSelector(int x, int y)
	{
		int idx;
		// Blinks between the two palette pairs every 8 frames. When hidden, only player class 17
		// blinks.
		if(isHidden&&(17!=GameCanvas.playerClass)||0==(GameCanvas.frameCounter&8))
		{
			idx=0;
		}
		else
		{
			idx=2;
		}
		GameCanvas.graphics.setColor(palette[idx]);
		GameCanvas.graphics.drawRect(x-2,y-2,4,4);
		GameCanvas.graphics.setColor(palette[idx+1]);
		GameCanvas.graphics.fillRect(x-1,y-1,3,3);
	}

	public final static void drawMarker(int x, int y, int kind)
	{
		if(kind==0)
		{
			GameCanvas.graphics.setColor(baseOffsets[0]);
			GameCanvas.graphics.drawRect(x-1,y-2,2,4);
			GameCanvas.graphics.drawRect(x-2,y-1,4,2);
			GameCanvas.graphics.setColor(baseOffsets[1]);
			GameCanvas.graphics.fillRect(x-1,y-1,3,3);
			return;
		}
		// Kind k uses the colour pair at baseOffsets[2k-2]. Only four entries exist, so kind must
		// be 0..2.
		final int idx=(kind-1)<<1;
		GameCanvas.graphics.setColor(baseOffsets[idx]);
		GameCanvas.graphics.drawRect(x-1,y-1,2,2);
		GameCanvas.graphics.setColor(baseOffsets[idx+1]);
		GameCanvas.graphics.fillRect(x,y,1,1);
	}

	private final static void drawLayer(int layer)
	{
		int start;
		if(layer==0)
		{
			start=0;
		}
		else
		{
			start=11;
		}
		int remaining=11;
		while(true)
		{
			final int k=remaining;
			remaining=k-1;
			if(k<=0)
			{
				return;
			}
			Creature unit;
			if(!(unit=sprites[start]).dead)
			{
				computeScreenPos(unit.posX,unit.posY);
				int state;
				if(hasSelection&&unit==bannerSprite||clearScreen&&unit==focusTarget)
				{
					state=0;
				}
				else
				{
					if(unit.side==playerSide)
					{
						state=1;
					}
					else
					{
						state=2;
					}
				}
				drawMarker(chargeLevel,flashTimer,state);
			}
			start++;
		}
	}

	private final static void drawScene()
	{
		GameCanvas.drawRegionAligned(GameCanvas.graphics,imageW,0,0,32,23,2,hudPositions[39]+1,hudPositions[40]+1,Graphics.BOTTOM|Graphics.RIGHT);
		GameCanvas.drawRegionAligned(GameCanvas.graphics,imageW,0,0,32,23,0,hudPositions[39],hudPositions[40]+1,Graphics.BOTTOM|Graphics.LEFT);
		GameCanvas.drawRegionAligned(GameCanvas.graphics,imageW,0,0,32,23,3,hudPositions[39]+1,hudPositions[40],Graphics.TOP|Graphics.RIGHT);
		GameCanvas.drawRegionAligned(GameCanvas.graphics,imageW,0,0,32,23,1,hudPositions[39],hudPositions[40],Graphics.TOP|Graphics.LEFT);
		// Swaps which side's markers are drawn on top every 16 frames while the game is shown.
		if(!isHidden&&(0!=(GameCanvas.frameCounter&16)))
		{
			drawLayer(0);
			drawLayer(1);
		}
		else
		{
			drawLayer(1);
			drawLayer(0);
		}
		computeScreenPos(CameraController.posX,CameraController.posY);
		drawSelector(chargeLevel,flashTimer);
	}

	public final static void resetStates()
	{
		// Ring of 160 recorded frames. historyHead is the next write slot and historyChecksum the
		// filled count.
		frameHistory=new int[160][];
		historyHead=0;
		historyChecksum=0;
		ghostEnabled=false;
	}

	public final static boolean startReplay(boolean loop)
	{
		if((historyChecksum>0)&&(null!=frameHistory))
		{
			gameOver=true;
			raceOver=false;
			// A full ring starts replay at its oldest entry, historyHead; a partial one starts at
			// 0.
			stateIndex=(159==historyChecksum)?historyHead:0;
			loopEnabled=loop;
			holdCounter=0;
			return(true);
		}
		return(false);
	}

	private final static void playbackFrame()
	{
		GameCanvas.graphics.setClip(0,0,176,208);
		final int[] frame=frameHistory[stateIndex];
		final int savedCenterX=centerX;
		final int savedCameraIndex=cameraIndex;
		final boolean savedSelection=hasSelection;
		final boolean savedClear=clearScreen;
		final Creature savedTarget=CameraController.target;
		final int savedPosX=CameraController.posX;
		final int savedPosY=CameraController.posY;
		final int savedPosZ=CameraController.posZ;
		final int savedBank=CameraController.renderer.bank;
		// The frame header is centerX, cameraIndex, sprite index or -1, camera x, y, z and
		// renderer bank. Every global overwritten here is restored after both passes.
		centerX=frame[0];
		cameraIndex=frame[1];
		Menu.refresh();
		if(activeItem!=null)
		{
			int frameIdx;
			projectToScreen(frameIdx=frameIndices[activeItem.side+2],8704,0,mirrored);
			final int savedMarkerX=markerX;
			final int savedBonus=bonus;
			projectToScreen(frameIdx,-8704,0,mirrored);
			GameCanvas.graphics.setColor(0xffff00);
			GameCanvas.graphics.drawLine(savedMarkerX,savedBonus,markerX,bonus);
		}
		hasSelection=false;
		clearScreen=false;
		final int spriteIdx=frame[2];
		if(-1==spriteIdx)
		{
			CameraController.target=null;
		}
		else
		{
			CameraController.target=sprites[spriteIdx];
		}
		CameraController.posX=frame[3];
		CameraController.posY=frame[4];
		CameraController.posZ=frame[5];
		CameraController.renderer.bank=frame[6];
		final int length=frame.length;
		// First pass over the recorded draw commands: background parts of each entry
		int idx=7;
		while(idx!=length)
		{
			final int op=frame[idx++];
			final int x=frame[idx++];
			final int y=frame[idx++];
			final int kind;
			switch(kind=op&0x3f)
			{
				case 0:
				case 1:
					idx++;
					continue;
				case 2:
					continue;
				case 3:
					CameraController.drawBars();
					continue;
				default:
				{
					final int spriteSlot=kind&0x1f;
					final int value=frame[idx++];
					Creature unit;
					final int savedUnitBank=(unit=sprites[spriteSlot]).abilities2.bank;
					final int savedUnitSlot=unit.abilities2.slot;
					// The packed value holds bank<<3 | slot, so slot is 0..7. The unit's own bank
					// and slot are put back after drawing so replay never changes live state.
					unit.abilities2.bank=value>>3;
					unit.abilities2.slot=value&7;
					unit.drawFrame(x,y);
					unit.abilities2.bank=savedUnitBank;
					unit.abilities2.slot=savedUnitSlot;
					continue;
				}
			}
		}
		// Second pass: foreground parts of each entry
		idx=7;
		while(idx!=length)
		{
			final int op=frame[idx++];
			final int x=frame[idx++];
			final int y=frame[idx++];
			final int kind=op&0x3f;
			final int flagBits=(0==(op&0x40))?2:0;
			switch(kind)
			{
				case 0:
				case 1:
				{
					final int savedOffset=radarWidget.dataOffset;
					radarWidget.dataOffset=frame[idx++];
					radarWidget.flags=flagBits;
					radarWidget.drawFrame(x,y,1-kind,true);
					radarWidget.dataOffset=savedOffset;
					continue;
				}
				case 2:
					GameCanvas.graphics.drawImage(cursorImage,x,y,Graphics.BOTTOM|Graphics.LEFT);
					continue;
				case 3:
					CameraController.render(x,y);
					continue;
				default:
				{
					final int spriteSlot=kind&0x1f;
					final int value=frame[idx++];
					Creature unit;
					final int savedUnitBank=(unit=sprites[spriteSlot]).abilities2.bank;
					final int savedUnitSlot=unit.abilities2.slot;
					unit.abilities2.bank=value>>3;
					unit.abilities2.slot=value&7;
					unit.draw(x,y);
					unit.abilities2.bank=savedUnitBank;
					unit.abilities2.slot=savedUnitSlot;
					continue;
				}
			}
		}
		drawEffects();
		centerX=savedCenterX;
		cameraIndex=savedCameraIndex;
		hasSelection=savedSelection;
		clearScreen=savedClear;
		CameraController.target=savedTarget;
		CameraController.posX=savedPosX;
		CameraController.posY=savedPosY;
		CameraController.posZ=savedPosZ;
		CameraController.renderer.bank=savedBank;
		GameCanvas.graphics.setClip(0,0,176,208);
		GameCanvas.dragDirection=isHidden?1:255;
		GameCanvas.crowdLevel=raceOver?242:220;
		GameCanvas.drawMenuButtons(false);
		GameCanvas.graphics.setColor(0x3f5f6f);
		GameCanvas.graphics.drawRect(46,196,83,7);
		for(int rowY=198;rowY<202;rowY+=2)
		{
			GameCanvas.drawRegionAligned(GameCanvas.graphics,barImages[1],0,0,80,2,0,48,rowY,Graphics.TOP|Graphics.LEFT);
		}
		final int progressW;
		if(historyChecksum>1)
		{
			final int pos;
			// pos is how many frames stateIndex lies after the oldest frame. With
			// historyChecksum=100, historyHead=100 and stateIndex=49: (99-49+100)%100=50,
			// pos=99-50=49, width 49*80/99=39.
			progressW=(pos=historyChecksum-1-(historyHead-1-stateIndex+historyChecksum)%historyChecksum)*80/(historyChecksum-1);
		}
		else
		{
			progressW=80;
		}
		GameCanvas.graphics.setColor(0x7f9f9f);
		GameCanvas.graphics.fillRect(48,198,progressW,4);
		final int textY;
		if(0==(actionFlags&0xc))
		{
			textY=8;
		}
		else
		{
			textY=20;
			refreshLabel();
			GameCanvas.drawText(currentLabel,8,192,Graphics.BOTTOM|Graphics.LEFT);
		}
		if(0==(GameCanvas.frameCounter&8))
		{
			GameCanvas.drawText(GameCanvas.labels[241],8,textY,Graphics.TOP|Graphics.LEFT);
		}
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(143,textY,25,7);
		final boolean buttonA=(0!=(GameCanvas.focusIndex&4));
		final boolean buttonB=(0!=(GameCanvas.focusIndex&8));
		final boolean alarmX=(!buttonA&&!buttonB&&raceOver);
		final boolean clearedX=(!buttonA&&!buttonB&&!raceOver);
		GameCanvas.graphics.setColor(buttonA?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(144,textY+3,1,1);
		GameCanvas.graphics.fillRect(145,textY+2,1,3);
		GameCanvas.graphics.fillRect(146,textY+1,1,5);
		GameCanvas.graphics.setColor(alarmX?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(150,textY+1,1,5);
		GameCanvas.graphics.fillRect(152,textY+1,1,5);
		GameCanvas.graphics.setColor(clearedX?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(156,textY+1,1,5);
		GameCanvas.graphics.fillRect(157,textY+2,1,3);
		GameCanvas.graphics.fillRect(158,textY+3,1,1);
		GameCanvas.graphics.setColor(buttonB?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(162,textY+1,1,5);
		GameCanvas.graphics.fillRect(164,textY+1,1,5);
		GameCanvas.graphics.fillRect(165,textY+2,1,3);
		GameCanvas.graphics.fillRect(166,textY+3,1,1);
		if(alarmX==false)
		{
			if(clearedX||buttonB)
			{
				final int nextState;
				// Holding B advances only on odd frames. With no button and no pause it advances
				// every frame.
				if(buttonB&&0==(GameCanvas.frameCounter&1))
				{
					nextState=stateIndex;
				}
				else
				{
					nextState=(stateIndex+1)%160;
				}
				// Reaching historyHead means the newest frame is shown. In loop mode it holds 32
				// frames before ending; otherwise it pauses.
				if(nextState!=historyHead)
				{
					stateIndex=nextState;
				}
				else
				{
					if(loopEnabled)
					{
						if(0==holdCounter)
						{
							holdCounter=32;
						}
						else
						{
							holdCounter--;
							if(0==holdCounter)
							{
								if(isHidden)
								{
									gameOver=false;
								}
								else
								{
									loopEnabled=false;
									blinkTimer=8;
								}
							}
						}
					}
					else
					{
						raceOver=true;
					}
				}
			}
			else
			{
				// The oldest frame is at historyHead once the 160-entry ring has filled (checksum
				// 159), otherwise at 0. Rewinding stops there.
				final int startIdx=(159==historyChecksum)?historyHead:0;
				if(stateIndex!=startIdx)
				{
					stateIndex=(stateIndex+160-1)%160;
				}
			}
		}
		if(GameCanvas.actionState==2)
		{
			if(isHidden)
			{
				gameOver=false;
				return;
			}
			loopEnabled=false;
			blinkTimer=8;
			return;
		}
		// Without these keys any A or B press pauses. With them, pause toggles, and at the last
		// frame playback restarts from the oldest.
		if(0==(GameCanvas.keyState&0x201))
		{
			raceOver|=buttonA|buttonB;
			return;
		}
		raceOver=!raceOver;
		final int wrapped;
		if((wrapped=(stateIndex+1)%160)==historyHead)
		{
			stateIndex=(159==historyChecksum)?historyHead:0;
		}
		loopEnabled=false;
	}

	private final static void drawEffects()
	{
		switch(GameCanvas.itemTable[11][0])
		{
			case 1:
			{
				GameCanvas.graphics.setColor(0xa3abb6);
				final boolean active=(!isHidden)|gameOver;
				for(int i=0;10!=i;i++)
				{
					final int len;
					final int dx=(len=3+(i>>1))*centerX>>11;
					if(active)
					{
						// Adding 176*len moves the streak len rows down per frame. Particles only
						// move while the game is shown or over.
						particleOffsets[i]+=FixedMath.nextRandom(3)-1+dx+176*len;
					}
					final int period=particleOffsets[10+i];
					// Positions are linear pixel indices on the 176x208 screen (36608 pixels). pos
					// 1000 draws at x=120, y=5. The stored period repeats each particle down the
					// screen.
					for(int pos=(particleOffsets[i]+centerX+cameraIndex*176)%period;pos<36608;pos+=period)
					{
						final int px=pos%176;
						final int py=pos/176;
						GameCanvas.graphics.drawLine(px,py,px+dx,py+len);
					}
				}
				break;
			}
			case 3:
			{
				GameCanvas.graphics.setColor(0xffffff);
				final int shift=centerX>>9;
				final boolean active=(!isHidden)|gameOver;
				for(int i=0;32!=i;i++)
				{
					if(active)
					{
						particleOffsets[i]+=FixedMath.nextRandom(3)-1+shift+FixedMath.nextRandom(3)*176;
					}
					final int size;
					if(0==(i&0xe))
					{
						size=2;
					}
					else
					{
						size=1;
					}
					final int period=particleOffsets[32+i];
					for(int pos=(particleOffsets[i]+centerX+cameraIndex*176)%period;pos<36608;pos+=period)
					{
						GameCanvas.graphics.fillRect(pos%176,pos/176,size,size);
					}
				}
				return;
			}
			default:
				break;
		}
	}

	public final static void allocateBuffers()
	{
		roadSegments=new int[2][6];
		nearestBySide=new Creature[2];
		inputState=new byte[2][11];
		cellCosts=new short[512];
		cellOccupancy=new byte[512];
		boundsLocked=false;
		anchorPositions=new int[2][3];
		candidates=new Creature[2];
		heights=new int[2];
		// -1 marks a height not yet known.
		heights[0]=-1;
		heights[1]=-1;
		cachedItems=new Creature[2];
	}

	// Mirrors the quarter table into all four quadrants of the 32x16 cost grid.
	public final static void buildWaveTable()
	{
		for(int i=0;frameData.length!=i;i++)
		{
			// i>>4 is the quarter row and i&0xf the column. The right half gets the values, the
			// left half gets them negated and mirrored, and row r is copied to row 15-r.
			cellCosts[16+i+(i>>4)*16]=frameData[i];
			cellCosts[15+(i>>4)*32-(i&0xf)]=(short)(-frameData[i]);
			cellCosts[16+(15-(i>>4))*32+(i&0xf)]=frameData[i];
			cellCosts[15+(15-(i>>4))*32-(i&0xf)]=(short)(-frameData[i]);
		}
	}

	private final static void propagateWave(int cell, short amount)
	{
		// -1 means no cell and is ignored.
		if(cell==-1)
		{
			return;
		}
		final short half;
		if(amount<0)
		{
			// Halving rounds toward zero for both signs: 5 gives 2 and -5 gives -2.
			half=(short)(amount+1>>1);
		}
		else
		{
			half=(short)(amount>>1);
		}
		cellCosts[cell]+=amount;
		final int row=cell>>5;
		int length=neighborOffsets.length;
		// Offsets are read backwards in pairs, dy first, then dx.
		while(length>=2)
		{
			final int dy=neighborOffsets[--length];
			final int nIdx;
			// The grid is 32 cells wide. The row check drops neighbours that would wrap onto the
			// next or previous row at the left or right edge.
			if((nIdx=(cell+neighborOffsets[--length]+(dy<<5)))>=0&&nIdx<512&&(nIdx>>5)==(row+dy))
			{
				cellCosts[nIdx]+=half;
			}
		}
	}

	public final static void applyWave(int cell, short amount)
	{
		if(cell==-1)
		{
			return;
		}
		final short half;
		if(amount<0)
		{
			half=(short)(amount+1>>1);
		}
		else
		{
			half=(short)(amount>>1);
		}
		// Cells with bit 0x10 set (columns 16..31) add and the left half subtracts, matching the
		// negated left half built by buildWaveTable.
		if((cell&0x10)!=0)
		{
			cellCosts[cell]+=amount;
		}
		else
		{
			cellCosts[cell]-=amount;
		}
		final int row=cell>>5;
		int length=neighborOffsets.length;
		while(length>=2)
		{
			final int dy=neighborOffsets[--length];
			final int nIdx;
			if((nIdx=(cell+neighborOffsets[--length]+(dy<<5)))>=0&&nIdx<512&&(nIdx>>5)==(row+dy))
			{
				if((nIdx&0x10)!=0)
				{
					cellCosts[nIdx]+=half;
				}
				else
				{
					cellCosts[nIdx]-=half;
				}
			}
		}
	}

	private final static void setHoveredItem(Creature unit)
	{
		// The 8-frame hold restarts only when the hovered unit actually changes.
		if(bannerSprite!=unit)
		{
			GameCanvas.clearCooldown();
			bannerSprite=unit;
			clearTimer=8;
		}
	}

	private final static void updateSelection()
	{
		if(bannerSprite!=null)
		{
			// A newly chosen banner is held for 8 frames before it can be replaced.
			if(clearTimer>0)
			{
				clearTimer--;
				return;
			}
		}
		Creature unit;
		if(((unit=nearestBySide[playerSide])!=null)&&(((unit.flags2&1)==0)||currentState==8))
		{
			// The nearest unit replaces the banner when there is no banner, the side's segment
			// count is 0, it is within twice the banner's distance and the banner lacks ability 4,
			// the banner lacks ability 2, or the camera is at height 72 or more.
			if((bannerSprite==null)||(roadSegments[playerSide][5]==0)||(((bannerSprite.abilities&4)==0)&&(unit.distance2<bannerSprite.distance2<<1))||((bannerSprite.abilities&2)==0)||(CameraController.posZ>=72))
			{
				setHoveredItem(unit);
			}
		}
		else
		{
			Creature[] cands;
			// Takes the nearest piece unless its flags2 bit 1 excludes it outside state 8; then it
			// takes the second.
			if(((cands=findNearestPieces(playerSide,2,0,true,true))[0].flags2&1)==0||currentState==8)
			{
				setHoveredItem(cands[0]);
				return;
			}
			setHoveredItem(cands[1]);
		}
	}

}
