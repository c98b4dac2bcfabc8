/*
 * Runs a copy-the-dance mini game on a 240 by 320 canvas, where each call to advance is one frame:
 * it reads GameCanvas.keyState, scores the answer, draws the scene and sleeps 75 ms. The left cat
 * shows a random sequence of one, two or three poses, the middle cat replays it, and then the
 * player cat must repeat it with direction keys before a press timer runs out. state 1 is play, 2
 * is won after 30 correct sequences and 3 is failed. The score picks the level, and the level
 * picks how many poses the next sequence has.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//猫咪跳舞小游戏

public final class CatJumpGame
{
	
	/**
	 * Counts down once per correct sequence from 30; the won screen only accepts the exit key once
	 * it is zero.
	 */
	private byte stepsLeft=30;													//剩余跳数
	private byte level;									//游戏级别
	/**
	 * 1, 2 or 3: the number of poses in the current sequence, set from level when a round starts.
	 */
	private byte mode;									//游戏模式
	/**
	 * Column index into the 60-pixel frames of catImage: 0 and 1 alternate as idle, 2 to 5 are
	 * dance poses and 6 is the failure pose.
	 */
	private byte leftPose,midPose,rightPose;	//左中右猫样式
	private byte leftTarget,midTarget,rightTarget;		//左中右猫摇杆目标
	/**
	 * The poses the player must repeat, one per step of the sequence.
	 */
	private byte expectedLeft,expectedMid,expectedRight;	//左中右猫摇杆期望值
	public byte state;									//猫状态
	private Image catImage, backgroundImage;			//图片

	private byte clipWidth = 60;				//裁剪宽度
	private byte clipHeight = 60;				//裁剪高度
	private byte leftTimer = 0;					//左猫计时器
	private byte midTimer = 0;					//中猫计时器
	private byte rightTimer = 0;				//右猫计时器
	/**
	 * Ticks between rounds, reset at the end of each frame from mode.
	 */
	private byte threshold = 50;				//猫出现阈值
	private byte animFrames = 10;				//猫移动帧数
	private byte tick = 0;						//计时器
	/**
	 * Counts frames before the middle cat starts replaying; it stays at or above animFrames until
	 * the replay ends.
	 */
	private byte phaseTimer;					//阶段计时器
	private byte rightHold = 5;					//右猫保持帧数
	private byte animating = 0;					//是否在动画中
	/**
	 * Frames since the player's turn began; answers count only from 5, and past 40 the turn fails.
	 */
	private byte pressTimer=0;						//按键时间
	private boolean pressed; 					//是否按键
	private boolean pending; 					//是否准备
	private byte firstStepCount;				//二段跳开始计数
	private byte secondStepCount;				//二段跳结束计数
	/**
	 * Keys entered so far in a multi-step sequence; checkAnswer resets it at the last step.
	 */
	private byte inputCount;					//输入计数
	private int centerX, centerY;						//中心坐标
	private byte score=0;							//得分
	private boolean failed = false;				//游戏失败
	private byte input1, input2, input3;				//输入
    private boolean hintShown = false;			//提示显示
    private boolean showCharge;					//显示蓄力
    private byte lastFirst, lastThird;					//记载上一个状态
    private byte matchCount;					//记录连对次数
    private boolean matchOk1, matchOk2, matchOk3;	//每一个连对成功的标志
    
    private boolean wrongFlag = false;					//是否错误

	/**
	 * centerX and centerY both become 60 and anchor every sprite and text position. If an image
	 * fails to load, the error is only printed and the field stays null.
	 */
	public CatJumpGame()
	{
		state =1;
		centerX = 120 >> 1;
		centerY = centerX;
		mode = 1;
		level = 1;
		leftPose=0;
		midPose=0;
		rightPose = 0;
		
		try
		{
			catImage = Image.createImage("/m_game/cat0.png");
			backgroundImage = Image.createImage("/m_game/cat0_bk.png");
		}catch(Exception e)
		{System.out.println("PIC error!");}
	}
	
	public void releaseImages(){catImage=null; backgroundImage=null;}

	/**
	 * Needs pressed, which only turns true at pressTimer 5, so a key pressed earlier is wrong. In
	 * modes 2 and 3, inputCount picks which expected pose the latest key is compared with.
	 */
	private boolean checkAnswer()
	{
		switch (mode)
		{
			case 1:
				if (pressed==true && pressTimer>=2)
				{
					if (rightPose == expectedLeft)
					{
						return true;
					}
				}
				break;
			case 2:
			case 3:
				if (pressed==true && pressTimer>=2)
				{
					if (inputCount == 1)
					{
						if (input1 == expectedLeft)
						{
							return true;
						}
					} else if (inputCount == 2)
					{
						// Reset before comparing, so even a wrong second key leaves the next
						// sequence starting at step one.
						if (mode == 2)
						inputCount = 0;
						if (input2 == expectedMid)
						{
							return true;
						}
					} else if (inputCount == 3)
					{
						if (mode == 3)
						{
							inputCount = 0;
							if (input3 == expectedRight)
							{
								return true;
							}
						}
					}
				}
				break;
		}
		return false;
	}

	/**
	 * Returns true only when a fire key is pressed in the failed state or in the won state with
	 * stepsLeft at zero; every other frame returns false.
	 */
	public boolean advance()
	{
		boolean fire = (GameCanvas.keyState == 32)
				| (GameCanvas.keyState == 16384)
				| (GameCanvas.keyState == 65536);
		
		if (fire && (state == 3 || (state == 2 && stepsLeft==0))) return true;
		
		// Any non-zero key during play counts as an answer. The four key pairs set the player cat
		// to poses 2 to 5, the same range the targets are drawn from. Any other key leaves
		// rightPose unchanged but is still scored.
		if (GameCanvas.keyState != 0 && state == 1)
		{
			if((GameCanvas.keyState==16)|(GameCanvas.keyState==4096))
			{rightPose=2;}
			
			if((GameCanvas.keyState==64)|(GameCanvas.keyState==8192))
			{rightPose=3;}
			
			if((GameCanvas.keyState==4)|(GameCanvas.keyState==1024))
			{rightPose=4;}
			
			if((GameCanvas.keyState==256)|(GameCanvas.keyState==2048))
			{rightPose=5;}

			System.out.println("player_nowFrame = " + rightPose);
			// Mode 1 never counts inputs; its answer is read straight from rightPose.
			if (mode != 1) 
			{inputCount++;}

			switch (inputCount)
			{
			case 1:
				input1 = rightPose;
				break;
			case 2:
				input2 = rightPose;
				break;
			case 3:
				input3 = rightPose;
				break;
			}
			if (mode == 2)
			{
				if (input2 == input1)
				{matchOk1 = true;} else {matchOk1 = false;}
			}
			if (mode == 3)
			{
				if ((input2 == input1)&&(inputCount==2))
				{matchOk2 = true;
					wrongFlag = false;} else {matchOk2 = false;
					wrongFlag = true;}
			if ((input3 == input2)&&(inputCount==3)){matchOk3 = true;} else {matchOk3= false;}
			}
			switch (mode)
			{
				// Mode 1 scores on one correct key. Modes 2 and 3 fail on any wrong intermediate
				// key and score only when the final key is also right. After a score, clearing
				// pending and pressTimer ends the player's turn.
				case 1:
					if (checkAnswer())
					{
						score += 1;
						stepsLeft -= 1;
						showCharge = false;pressTimer = 0;
						pending = false; pressed = false;
                    } else
					{
					failed = true;
					}
					break;
				case 2:
					if (inputCount == 1) {
						if (!checkAnswer()) failed = true;
					}
					else if (inputCount == 2) {
						if (checkAnswer())
						{score += 1; stepsLeft -= 1;
                        showCharge = false; pressTimer = 0; pending = false; pressed = false;}
						else
							failed = true;
					}
					else { failed = true; }
					break;
				case 3:
					if (inputCount == 1) {
						if (!checkAnswer()) failed = true;
					}
					else if (inputCount == 2) {
						if (!checkAnswer()) failed = true;
					}
					else if (inputCount == 3) {
						if (checkAnswer())
						{score += 1; stepsLeft -= 1;
                        showCharge = false; pressTimer = 0; pending = false; pressed = false;}
						else
							failed = true;
					}
					else { failed = true; }
					break;
			}
		}
		
	// Everything below, including drawing and the frame delay, runs only while score is at most
	// 30.
	if (score <=30){
	if (failed == true)
	{
		leftPose = 6;
		midPose = 6;
		rightPose = 6;
		showCharge = false;
		state =3;
	}
	
	// The win is declared only on a frame where the player cat is back at pose 0.
	if ((score == 30)&&(rightPose==0))
	{
		state =2;
		leftPose = 0;
		midPose = 0;
	}
	
	// When both keys of a pair were the same non-zero pose, the player cat is forced to pose 0 for
	// three frames. It then shows that pose again and matchOk1 is cleared, so this happens once
	// per pair. Mode 3 does the same for a repeated first pair over two frames, which sets
	// wrongFlag and enables it for a repeated third key.
	if (mode == 2) 
	{
		if ((input2==input1)&&(input1!=0)&&(input2!=0)&&(matchOk1==true)) 
		{matchCount++; lastFirst=input2; rightPose=0;
		if (matchCount==3){rightPose=lastFirst;
			matchOk1=false; matchCount=0;}
		}
	}
	if (mode == 3) 
	{
		if ((input2==input1)&&(input1!=0)&&(input2!=0)&&(matchOk2==true)&&(wrongFlag==false)) 
		{matchCount++; lastFirst=input2; rightPose=0;
		if (matchCount==2){rightPose=lastFirst;
			matchOk2=false; matchCount=0; wrongFlag=true;}
		}
		
		if ((input3==input2)&&(input3!=0)&&(input2!=0)&&(matchOk3==true)&&(wrongFlag == true)) 
		{matchCount++; lastThird=input3; rightPose=0;
		if (matchCount==3){rightPose=lastThird;
			matchOk3=false; matchCount=0;}
		}
	}

	// The clip is widened back to the full screen because the sprite draws below leave it
	// narrowed.
	GameCanvas.graphics.setClip(0,0,240,320);
	GameCanvas.graphics.drawImage(backgroundImage,0, 0,0);
	
	if (state==1)
	{GameCanvas.graphics.setColor(255,255,255);
	GameCanvas.graphics.drawString("剩余舞步: "+stepsLeft, 2, 
					170+centerY-60, 0);
	}			

	GameCanvas.graphics.setColor(255,255,255);
	if (state == 3) GameCanvas.graphics.drawString("你跳错了！", 25, 
					centerY*3, 0);
	if (state == 2) GameCanvas.graphics.drawString("你真厉害！", 25, 
					centerY*3, 0);
	GameCanvas.graphics.setColor(255,0,0);
	// Red dots count down over the first 30 ticks: three up to tick 10, two up to 20, then one
	// until hintShown is set at tick 30.
	if (hintShown==false)
	{
	if (tick<=40){GameCanvas.graphics.fillRoundRect(40,30,10,10,10,10);}
	if (tick<=20){GameCanvas.graphics.fillRoundRect(60,30,10,10,10,10);}
	if (tick<=10){GameCanvas.graphics.fillRoundRect(80,30,10,10,10,10);}
	}
	if (showCharge)
	{GameCanvas.graphics.setColor(255,255,0);
	// The bar is 93 pixels wide at pressTimer 5 and loses 3 per frame, reaching 0 at pressTimer
	// 36.
	GameCanvas.graphics.fillRect(2*centerX-50, 160+centerY-60, 90-(pressTimer-6)*3, 10);
	}
	// Each cat is a 60 by 60 clip window. Shifting the sheet left by pose times 60 picks the
	// column, and the vertical offset picks the row. The left cat draws the sheet at y 0 under a
	// window at y 60, so it shows the second row; the middle cat shows the third row and the
	// player cat the first.
	GameCanvas.graphics.setClip(centerX-33, centerY, clipWidth, clipHeight);
	GameCanvas.graphics.drawImage(catImage, centerX -33- (leftPose * clipWidth), centerY -( clipHeight), Graphics.TOP | Graphics.LEFT);
	GameCanvas.graphics.setClip(3*centerX-27, centerY, clipWidth, clipHeight);
	GameCanvas.graphics.drawImage(catImage, 3*centerX -27- (midPose * clipWidth), centerY -( clipHeight<<1), Graphics.TOP | Graphics.LEFT);
	GameCanvas.graphics.setClip(2*centerX-30, centerY+30, clipWidth, clipHeight);
	GameCanvas.graphics.drawImage(catImage, 2*centerX -30- (rightPose * clipWidth), centerY -30+ clipHeight, Graphics.TOP | Graphics.LEFT);
	
	if ((failed != true)&&(state==1))
	{leftTarget = (byte)(Math.abs(GameCanvas.random.nextInt() % (6 - 2)) + 2);
	midTarget = (byte)(Math.abs(GameCanvas.random.nextInt() % (6 - 2)) + 2);
	rightTarget = (byte)(Math.abs(GameCanvas.random.nextInt() % (6 - 2)) + 2);
	if (level == 1)
	{
		// Once the gap has passed, the left cat shows the target at once and the middle cat copies
		// it 10 frames later, which opens the player's turn.
		if (tick >= threshold) 
		{ mode = 1; expectedLeft = leftTarget; leftPose = expectedLeft;
			animating = 1; tick = 0; }
		
		if (animating == 1) 
		{phaseTimer++;
		if (phaseTimer >= animFrames) {
				midPose = expectedLeft;
				animating = 0; phaseTimer = 0;
				pending = true;
			}
		}

        }
	
	if ((level == 2) ||(level == 3))
	{
		// tick is not reset until the last step is queued, so this block runs on consecutive
		// frames: the left cat shows pose one at firstStepCount 0, pose two at 10 and, in mode 3,
		// pose three at 20.
		if (tick >= threshold)
		{
			switch (level) 
			{case 2: mode = 2; break;
             case 3: mode = 3; break;}
			if (firstStepCount == 0) 
			{ expectedLeft = leftTarget; leftPose = expectedLeft; }
			
            firstStepCount++;
            if (firstStepCount == animFrames) 
            { expectedMid = midTarget; leftPose = expectedMid; if (mode == 2) 
               {firstStepCount = 0; animating = 1; tick = 0;} }
            
			if ((mode == 3))
				if (firstStepCount == animFrames * 2) 
                   { expectedRight = rightTarget; leftPose = expectedRight; 
                   firstStepCount = 0; animating = 1; tick = 0; }
			 
		}

		// Once phaseTimer reaches animFrames, secondStepCount advances every frame, so the middle
		// cat replays the poses with the same 10-frame spacing.
		if (animating == 1)
        {phaseTimer++;
		if (phaseTimer >= animFrames) {
			if (secondStepCount == 0) {
                        midPose = expectedLeft;
			}
			secondStepCount++;
			if (secondStepCount == animFrames) {
                        midPose = expectedMid;
				if (mode == 2) {
                                secondStepCount = 0; animating = 0; phaseTimer = 0;
                                pending = true;
				}
			}
			if (mode == 3)
				if (secondStepCount == animFrames * 2) {
                            midPose = expectedRight;
					secondStepCount = 0; animating = 0; phaseTimer = 0;
                                pending = true;
					}
                    }
                }
            }

		// Over pressTimer 5 to 40, with the 75 ms delay, the player has about 2.6 seconds to
		// answer.
		if (pending == true)
		{
		pressTimer++;
		if (pressTimer==5)
		{pressed = true;
		showCharge = true;}
		if (pressTimer > 6 + 34)
		{ pressTimer = 0;
		showCharge = false;
		pending = false;
		pressed = false;
		failed = true;}
		}
		
		// Dance poses return to idle after 8 frames on the demo cats and after 5 on the player
		// cat. Idle then flips between 0 and 1 every 3 frames. These timers run only during play
		// before a failure, so pose 6 stays on screen.
		if (leftPose > 1)
	{
		leftTimer++;
		if (leftTimer >= animFrames - 2)
		{ leftPose = 0; leftTimer = 0; }
	}

	if (midPose > 1)
	{
		midTimer++;
		if (midTimer >= animFrames - 2)
		{ midPose = 0; midTimer = 0; }
	}

	if (rightPose > 1)
	{
		rightTimer++;
		if (rightTimer >= rightHold)
		{ rightPose = 0; rightTimer = 0; }
	}
	
	
	if (leftPose == 1) 
	{leftTimer++;
	if (leftTimer>=3)
	{leftPose=0;leftTimer=0;}}
	if (midPose == 1) 
	{midTimer++;
	if (midTimer>=3)
	{midPose=0; midTimer=0;}}
	if (rightPose == 1)
	{rightTimer++;
	if (rightTimer>=3)
	{rightPose=0; rightTimer=0;}}
	
	if (leftPose==0)
	{leftTimer++;
	if (leftTimer>=3)
	{leftPose=1; leftTimer=0;}}
	
	if (midPose==0)
	{midTimer++;
	if (midTimer>=3)
	{midPose=1; midTimer=0;}}
	if (rightPose==0)
	{rightTimer++;
	if (rightTimer>=3)
	{rightPose=1; rightTimer=0;}}
	}
	
	
	if (tick==30) {hintShown = true;}
	// Sets the level of the next round. Scores 0 to 4 give level 1, 5 to 8 give 2, 9 gives 1 and
	// 10 to 12 give 2. From 13 it is level 3, except single level-1 scores at 18 and 22, and 26
	// onward is level 1.
	switch(score) {
		case 0:	level=1;break;
		case 1:	level=1;break;
		case 2:	level=1;break;
		case 3:level=1;break;
		case 4:level=1;break;
		case 5:level=2;break;
	    case 6:level=2;break;
	    case 7:level=2;break;
	    case 8:level=2;break;
	    case 9:level=1;break;
	    case 10:level=2;break;
	    case 11:level=2;break;
	    case 12:level=2;break;
	    case 13:level=3;break;
	    case 14:level=3;break;
	    case 15:level=3;break;
	    case 16:level=3;break;
	    case 17:level=3;break;
	    case 18:level=1;break;
	    case 19:level=3;break;
	    case 20:level=3;break;
	    case 21:level=3;break;
	    case 22:level=1;break;
	    case 23:level=3;break;
	    case 24:level=3;break;
	    case 25:level=3;break;
	    case 26:level=1;break;
	    case 27:level=1;break;
	    case 28:level=1;break;
	    case 29:level=1;break;
	    default:level=1;
	}
	if (mode==1) {threshold = 55;}
	if (mode==2) {threshold = 55;}
	if (mode==3) {threshold = 60;}
	try
	{
		// All frame counts above are in units of this pause plus the frame's own work.
		Thread.sleep(75);
	} 
	catch(InterruptedException ex)
	{}

    tick++;
	}
	return false;
	}
	
}
