/*
 * Runs a whack-a-mole round on nine holes in a 3×3 grid. The host calls update once per frame: it
 * maps key bits to holes, lets at most one hammer strike be pending, counts a hit if that hole's
 * mole is up, then calls tick. tick spawns moles at random, advances each mole's frame, draws
 * moles and the hammer over a background built once in the constructor, and sleeps to pace the
 * frame. timeLeft counts mole appearances rather than time: each mole that retreats or is hit
 * lowers it by one, and at zero tick shows the hit count and, on a confirm key, sets result and
 * returns true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//打地鼠平面
public final class WhackGame {

        /**
         * Used only to show the end-of-round message.
         */
        private GameCanvas host; //宿主引用
        private Image holeImage; // 地鼠洞图片
        private Image mouseImage; // 地鼠图片
        private Image hammerImage; // 地鼠锤子图片
        private Image mouseBackImage;//背景底图
        private Image background; // 背景图片
        /**
         * Stays 0 during play; set to 2 when hitCount reached targetHits and to 3 otherwise.
         */
        public byte result; // 游戏结果

        private int rowSpacing = 80; // 行间距
        private int colSpacing = 53; // 列间距

        //定义X行Y行 坐标
        private int topRowY = 240 - 2 * rowSpacing;
        /**
         * Row baselines are 80, 160 and 240; holes are drawn bottom-anchored, so these are the
         * holes' bottom edges.
         */
        private int middleRowY = 240 - 1 * rowSpacing;
        private int bottomRowY = 240;

        /**
         * Lowered once per mole that sinks or is hit; it also selects the difficulty tier in tick.
         */
        private byte timeLeft = 60; // 游戏时间，以击打为轮
        private byte hitCount = 0; // 当前击打次数
        private int randomIndex; // 随机ID
        /**
         * Moles currently up: raised on spawn, lowered when a mole sinks or a hit mole is removed.
         */
        private byte activeCount = 0; // 同时激活的鼠数
        private byte maxActive; // 最多同时激活数
        private byte targetHits; //要求成功击打次数
        /**
         * Per-hole arrays are indexed 0..8 row by row, matching keys 1..9 in update.
         */
        private  boolean[] mouseUp;//地鼠是否出洞
        private  boolean[] hammerHit; //可否敲击
        /**
         * Set by a strike in update and cleared only after tick draws the hammer, so a second key
         * cannot start another strike in between.
         */
        private  boolean hitPending = false;// 等待锤子击打
        private  int[] holeX; // 地鼠洞x坐标
        private  int[] holeY; // 地鼠洞y坐标
        private  int[] mouseX; // 地鼠x坐标  
        private  int[] mouseY; // 地鼠y坐标
        private  int[] hammerX; // 地鼠锤子x坐标
        private  int[] hammerY; // 地鼠锤子y坐标
        /**
         * mouseOffset lifts the mole above the hole's bottom edge.
         */
        private byte mouseWidth, mouseHeight, hammerWidth, hammerHeight, mouseOffset; // 地鼠和锤子的尺寸
        /**
         * frame counts frames since a mole appeared; state picks its sprite column: 0–2 while
         * rising or sinking, 3 once hit.
         */
        private  byte[] frame; //表示所有的帧
        private  byte[] state; //表示当前帧

        // 构造方法
        public WhackGame(byte targetHits, GameCanvas parent){
                
                host=parent;
                this.targetHits = targetHits; // 获取要求打掉地鼠数
                maxActive = 3; // 初始化全局
                mouseUp = new boolean[9];
                hammerHit = new boolean[9]; 
                frame = new byte[9];
                holeX = new int[9]; // 地鼠洞x坐标
                holeY = new int[9]; // 地鼠洞y坐标
                mouseX = new int[9]; // 地鼠x坐标  
                mouseY = new int[9]; // 地鼠y坐标
                hammerX = new int[9]; // 地鼠锤子x坐标
                hammerY = new int[9]; // 地鼠锤子y坐标
                state = new byte[9];
                // 初始化尺寸
                mouseWidth = 32;
                mouseHeight = 34;
                hammerWidth = 42;
                hammerHeight = 40;
                mouseOffset = 33;
                
                // 初始化数组
                for (int i = 0; i < 9; i++){
                        // Hole i sits in row i/3 and column i%3; x = 53*(2c+1) gives 53, 159 and
                        // 265.
                        if (i < 3) { // 第一排
                                holeX[i] = colSpacing * (i * 2 + 1);
                                holeY[i] = topRowY;
                        }
                        if (i >= 3 && i < 6) { // 第二排
                                holeX[i] = colSpacing * (2 * (i - 3) + 1);
                                holeY[i] = middleRowY;
                        }
                        if (i >= 6 && i < 9) { // 第三排
                                holeX[i] = colSpacing * (2 * (i - 6) + 1);
                                holeY[i] = bottomRowY;
                        }
                        // For hole 0 at (53,80): mole top-left (53-16, 80-65) = (37,15); hammer
                        // top-left (53-21, 80-96) = (32,-16), using 34/3 = 11 in integer division.
                        mouseX[i] = holeX[i] - mouseWidth / 2; // 地鼠的位置根据洞来决定
                        mouseY[i] = holeY[i] - (mouseHeight + mouseOffset - 2);
                        hammerX[i] = holeX[i] - hammerWidth / 2; // 锤子在洞的上方
                        hammerY[i] = holeY[i] - (mouseHeight + mouseOffset + hammerHeight - mouseHeight / 3);
                }
                // 加载图片资源
                try {                        
                                // A load failure is only printed; later drawing still uses these
                                // fields.
                                holeImage = Image.createImage("/m_game/hole0.png");
                                mouseImage = Image.createImage("/m_game/mouse0.png");
                                hammerImage = Image.createImage("/m_game/hammer0.png");
                                mouseBackImage = Image.createImage("/m_game/mouse0bk.png");
                } catch (Exception e) { System.out.println("PIC Error!" ); }
                // 构建游戏背景Image
                background = Image.createImage(320, 240);
                Graphics g = background.getGraphics();
                g.drawImage(mouseBackImage, 0, 0, 0);
                for (byte i = 0; i < 9; i++)
                        g.drawImage(holeImage, holeX[i], holeY[i],Graphics.HCENTER | Graphics.BOTTOM);
        }

        /**
         * tick and countHit index these arrays, so update must not be called after release.
         */
        public final void release() { //回释放相关对象的引用
                holeImage = null;
                mouseImage = null;
                hammerImage = null;
                mouseBackImage = null;
                holeX = null;
                holeY = null;
                mouseX = null;
                mouseY = null;
                hammerX = null;
                hammerY = null;
                frame = null;
                state = null;
        }

        // 计算成功击打次数
        private void countHit() {
                // A hit needs a mole up, a hammer flag on that hole and a running round. Because
                // hitPending blocks a second key until tick clears the flag, only the hole just
                // struck can qualify. State 3 makes tick draw the hit sprite once and remove the
                // mole.
                for (byte i = 0; i < 9; i++){
                        if (mouseUp[i] && hammerHit[i] && timeLeft > 0){
                                state[i] = 3;   //增加动画效果
                                hitCount++;
                        }
                }
        }

        // 游戏主循环
        private boolean tick(){    
                // Full-screen clip so the background covers everything left from the previous
                // frame.
                GameCanvas.graphics.setClip(0, 0, 320, 240);
                GameCanvas.graphics.drawImage(background, 0, 0, Graphics.TOP| Graphics.LEFT);         
                
                // 如果游戏时间未到
                if (timeLeft > 0){
                        // 根据剩余游戏时间，调节动作难度
                        if (timeLeft >= 55)
                                maxActive = 2;
                        if (timeLeft >= 40 && timeLeft < 55)
                                maxActive = 3;
                        if (timeLeft >= 20 && timeLeft < 40)
                                maxActive = 4;
                        if (timeLeft >= 10 && timeLeft < 20)
                                maxActive = 3;
                        if (timeLeft < 10) 
                                maxActive = 2;
                        
                        
                        //根据上面难度取随机数
                        if (activeCount < maxActive){
                                // Gives 0..29; only 0..8 spawn, and only on a free hole, so below
                                // the cap a spawn happens on a given frame with chance (free
                                // holes)/30.
                                randomIndex = Math.abs(GameCanvas.random.nextInt() % 30);
                          if (randomIndex < 9 && !mouseUp[randomIndex]){
                                        mouseUp[randomIndex] = true;
                                        frame[randomIndex] = 0;
                                        state[randomIndex] = 0;
                                        activeCount++;
                                }                        
                                
                        }
                        // Frame-to-state table: frames 0–2 rise through states 0–2, frames 3–8
                        // have no case and keep state 2, 9–10 sink, and 11 sends the mole down, so
                        // a missed mole stays up 11 drawn frames. Hit moles (state 3) are skipped
                        // so their sprite is not overwritten.
                        for (byte i = 0; i < 9; i++){
                                if (mouseUp[i] && state[i] != 3){
                                        switch (frame[i]){
                                                case 0: state[i] = 0;   break;
                                                case 1: state[i] = 1;   break;
                                                case 2: state[i] = 2;   break;
                                                case 9: state[i] = 1;   break;  
                                                case 10: state[i] = 0;   break;  
                                                case 11: mouseUp[i] = false; timeLeft--; activeCount--; break;  
                                                default: break; 
                                        }
                                }                        
                        }
                                
                        for (byte i = 0; i < 9; ++i) {
                                if (mouseUp[i]) {
                                        // 绘制老鼠
                                        GameCanvas.graphics.setClip(mouseX[i], mouseY[i], mouseWidth,mouseHeight);
                                        // The clip is one mole wide, and the image is shifted left
                                        // by state*32, so state selects the sprite column.
                                        GameCanvas.graphics.drawImage(mouseImage, mouseX[i]- (state[i] * mouseWidth), mouseY[i], Graphics.TOP| Graphics.LEFT);
                                        // 增加帧
                                        frame[i]++;
                                        // A hit mole is shown once with the hit sprite, then
                                        // removed, which frees its slot and counts as one
                                        // appearance.
                                        if (state[i] == 3) {
                                            frame[i] = 0;
                                            activeCount--;
                                            mouseUp[i] = false;
                                                timeLeft--;
                                        }
                                }
                                        
                                // The hammer is drawn once, then its flag is cleared. The 30 ms
                                // pause keeps it on screen a moment, and clearing hitPending lets
                                // update accept the next key.
                                if (hammerHit[i]) {
                                // 绘制锤子
                                GameCanvas.graphics.setClip( hammerX[i], hammerY[i], hammerWidth, hammerHeight);
                                GameCanvas.graphics.drawImage(hammerImage, hammerX[i],hammerY[i], 0);
                                hammerHit[i] = false;
                                    // 锤子显示片刻
                                    try { Thread.sleep(30); } 
                                    catch (InterruptedException e) {e.printStackTrace();}
                                hitPending = false;
                                }
                        }
                        // 休眠一下，控制帧速
                        try{ 
                            // The 100 ms sleep paces the round; while it runs tick returns false.
                            Thread.sleep(100);    
                            return false;
                        } catch (InterruptedException e) {e.printStackTrace(); return false;}

                }
                else// 游戏时间结束
                { 
                        // After the last mole the hit count is shown every frame until one of the
                        // four confirm bits is set.
                        GameCanvas.graphics.setColor(0,0,0);
                        host.showMessage("\u51fb\u4e2d\u5730\u9f20" + hitCount + " \u53ea\uff0c\u9a71\u9f20\u884c\u52a8\u7ed3\u675f\uff0c\u6309#\u8fd4\u56de");
                        // 等待用户按键，处理游戏结果
                        if (((GameCanvas.keyState & 0x4000) == 0x4000)
                                        || ((GameCanvas.keyState & 0x10000) == 0x10000)
                                        || ((GameCanvas.keyState & 0x8000) == 0x8000)
                                        || ((GameCanvas.keyState & 0x80000) == 0x80000)) {
                                // Example: targetHits 20 with 20 hits gives result 2; 19 hits
                                // gives 3.
                                if (hitCount >= targetHits) // 成功
                                        result = 2;
                                else
                                        result = 3;
                                return true;
                        }
                        else
                                return false;
                }
    }
        
        
        // 游戏主循环
        public final boolean update(){
                // Key bits 0x2 to 0x200, each double the last, map to holes 0..8 in order. Only
                // the first unblocked match acts, because it sets hitPending, which blocks the
                // later checks in the same call.
                if (((GameCanvas.keyState & 0x2) == 0x2)
                         && !hitPending) { // 如果按下1键，处理1号洞
                        hammerHit[0] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x4) == 0x4)
                        && !hitPending) { // 如果按下2键，处理2号洞
                        hammerHit[1] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x8) == 0x8)
                        && !hitPending) { // 如果按下3键，处理3号洞
                        hammerHit[2] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x10) == 0x10)
                        && !hitPending) { // 如果按下4键，处理4号洞
                        hammerHit[3] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x20) == 0x20)
                        && !hitPending) { // 如果按下5键，处理5号洞
                        hammerHit[4] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x40) == 0x40)
                        && !hitPending) { // 如果按下6键，处理6号洞
                        hammerHit[5] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x80) == 0x80)
                        && !hitPending) { // 如果按下7键，处理7号洞
                        hammerHit[6] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x100) == 0x100)
                        && !hitPending) { // 如果按下8键，处理8号洞
                        hammerHit[7] = true;
                        hitPending = true;
                        countHit();
                }
                if (((GameCanvas.keyState & 0x200) == 0x200)
                        && !hitPending) { // 如果按下9键，处理9号洞
                        hammerHit[8] = true;
                        hitPending = true;
                        countHit();
                }
                // Returns tick's result, which is true only after the round ends and a confirm key
                // is pressed.
                if (tick())
                        return true;
                else
                        return false;
        }
}
