/*
 * Static helpers for a game built on the MIDP lcdui and RMS APIs. They cover rectangle overlap,
 * pixel work (alpha, rotation in 30-degree steps, two-pass scaling), text that wraps or scrolls,
 * digits drawn as Sprite frames, and small record-store saves and loads. The scrolling methods
 * keep their position in static fields (scrollOffset with lastPrefix, slashScrollOffset, yy), so
 * they advance only when called once per frame with the same text. Most store helpers treat record
 * 1 as a single slot, overwriting it when present and adding it otherwise. saveRecord instead
 * appends a record on every call. Ints are written with DataOutputStream and must be read back in
 * the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import game.engine.gfx.Sprite;

/**
 * Holds only static members and static state; no instance of it is needed.
 */
public class GameUtils
{
	public static final int STEP_POS_1 = 1;
	public static final int STEP_NEG_1 = -1;
	public static final int STEP_POS_2 = 2;
	public static final int STEP_NEG_2 = -2;
	public static final int STEP_POS_5 = 5;
	public static final int STEP_POS_4 = 4;
	public static final int STEP_POS_3 = 3;
	public static final int STEP_NEG_5 = -5;
	public static final int STEP_NEG_4 = -4;
	public static final int STEP_NEG_3 = -3;
	public static final int STEP_NONE = 0;
	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;
	/**
	 * These values match the cases of getHeroName by number, not by declaration order;
	 * HERO_SIMA_YI is 5 though it is declared after HERO_CAO_CAO.
	 */
	public static final int HERO_LIU_BEI = 0;
	public static final int HERO_GUAN_YU = 1;
	public static final int HERO_ZHANG_FEI = 2;
	public static final int HERO_ZHAO_YUN = 3;
	public static final int HERO_SUN_QUAN = 4;
	public static final int HERO_ZHOU_YU = 6;
	public static final int HERO_SUN_SHANGXIANG = 7;
	public static final int HERO_CAO_CAO = 8;
	public static final int HERO_XIAHOU_DUN = 9;
	public static final int HERO_SIMA_YI = 5;
	public static final int HERO_LU_BU = 10;
	public static final int HERO_DIAO_CHAN = 11;
	public static final int SIDE_FIRST = 0;
	public static final int SIDE_SECOND = 1;
	public static final int SIDE_THIRD = 2;
	public static final int SIDE_FOURTH = 3;
	public static final int MAX_SINGLE_DIGIT = 9;
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;
	public static final int KIND_FIRST = 0;
	public static final int KIND_SECOND = 1;
	public static final int KIND_THIRD = 2;
	public static final int STAGE_FIRST = 0;
	public static final int STAGE_SECOND = 1;
	public static final int STAGE_THIRD = 2;
	public static final int STAGE_FOURTH = 3;
	public static final int STAGE_FIFTH = 4;
	public static final int STAGE_SIXTH = 5;
	public static final int STAGE_SEVENTH = 6;
	public static final int STAGE_EIGHTH = 7;
	public static final int STAGE_NINTH = 8;
	public static final int PHASE_FIRST = 0;
	public static final int PHASE_SECOND = 1;
	public static final int PHASE_THIRD = 2;
	public static final int PHASE_FOURTH = 3;
	public static final int PHASE_FIFTH = 4;
	public static final int PHASE_SIXTH = 5;
	public static final int PHASE_SEVENTH = 6;
	public static final int PHASE_EIGHTH = 7;
	public static final int PHASE_NINTH = 8;
	public static final int PHASE_TENTH = 9;
	public static final int LEVEL_FIRST = 0;
	public static final int LEVEL_SECOND = 1;
	public static final int LEVEL_THIRD = 2;
	public static final int ITEM_FIRST = 1;
	public static final int ITEM_SECOND = 2;
	public static final int ITEM_THIRD = 3;
	public static final int ITEM_FOURTH = 4;
	public static final int ITEM_FIFTH = 5;
	public static final int ITEM_SIXTH = 6;
	public static final int SLOT_FIVE = 5;
	public static final int SLOT_ONE = 1;
	public static final int SLOT_THREE = 3;
	public static final int SLOT_FOUR = 4;
	public static final int SLOT_TWO = 2;
	public static final int SLOT_SIX = 6;

	/**
	 * Names passed to RecordStore.openRecordStore; renaming one leaves data saved under the old
	 * name unreachable.
	 */
	public static final String MISSION_LOCK_STORE = "missionlock0006";
	public static final String LEVEL_LOCK_STORE = "levellock0006";
	public static final String LEVEL_STORE = "level0006";
	public static final String SCORE_STORE = "score0006";
	public static final String UNLOCK_ROLE_STORE = "unlockRole0006";
	/**
	 * Non-final base names: loadTwoInts and saveTwoInts append nameNo to roleStoreName, and
	 * saveRecord and loadRecords append role then stage to recordStoreName, e.g. role 1, stage 2
	 * gives "record000612".
	 */
	public static String roleStoreName = "Role0006";
	public static String recordStoreName = "record0006";
	public static String learnStoreName = "learn0006";

	/**
	 * drawScrollingText keeps this state between calls: the first character of the text last drawn
	 * and its vertical offset in pixels.
	 */
	private static   String lastPrefix="";
private static short scrollOffset=0;
   /**
    * 判断两个矩形是否相交
    * @param x1 第一个矩形的左上角点的x坐标
    * @param y1 第一个矩形的左上角点的y坐标
    * @param x2 第一个矩形的右下角点的x坐标
    * @param y2 第一个矩形的右下角点的y坐标
    * @param x3 第二个矩形的左上角点的x坐标
    * @param y3 第二个矩形的左上角点的y坐标
    * @param x4 第二个矩形的右下角点的x坐标
    * @param y4 第二个矩形的右下角点的y坐标
    * @return true为相交，false为不相交
    */
   public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3,
           int y3, int x4, int y4) {
       boolean ret = false;
       // Comparisons are strict, so rectangles that only share an edge do not overlap, e.g. x2 =
       // 10 and x3 = 10 gives false.
       if (x3 < x2 && y3 < y2 && x4 > x1 && y4 > y1) ret = true;
       return ret;
   }

   /**
    * 读取图像像素并将每个像素的alpha值替换为指定值
    * @param img
    * @param buffer
    * @param alpha
    */
   public static void applyAlpha(Image img, int[] buffer, int alpha) {
       // Uses the image width as scan length, so buffer must hold at least width * height ints;
       // the loop below rewrites the whole buffer.
       img.getRGB(buffer, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

       for (int i = 0; i < buffer.length; i++) {
           // Keeps the low 24 RGB bits and puts alpha in the top byte, e.g. alpha 0x80 gives
           // 0x80RRGGBB; only the low 8 bits of alpha survive the shift.
           buffer[i] = (alpha << 24) | (0x00FFFFFF & buffer[i]);
       }
   }

	
	/**
	 * Splits str into lines of (240 - td) / ste characters, drawn at x c and y b - 20, b, b + 20;
	 * everything past the second line goes on the third. E.g. td 40, ste 20: 10 per line, so 25
	 * characters draw as 0..9, 10..19, 20..24; ste 0 throws ArithmeticException.
	 */
	public static void drawTwoLines(String str, int ste, int ife, Graphics g, int c, int b, int td) {
		if (((240 - td) / ste) >= str.length()) {
			// 直接全部画出
			g.drawString(str, c, b - 20, 0);
		} else {
			String firstLine = str.substring(0, (240 - td) / ste);
			// 画第一行
			g.drawString(firstLine, c, b - 20, 0);
			// Compares what is left after the first line with the capacity of one line.
			if (((240 - td) / ste) >= str.length() - firstLine.length()) {
				g.drawString(str.substring((240 - td) / ste, str.length()), c, b, 0);
			} else {
				g.drawString(str.substring((240 - td) / ste, (240 - td) / ste * 2), c, b, 0);
				g.drawString(str.substring((240 - td) / ste * 2, str.length()), c, b + 20, 0);
			}
		}
	}
	/**
	 * 获取武将名
	 * @param i
	 * @return
	 */
	public static String getHeroName(int i) {
		String s = null;
		// Returns a fixed string for indexes 0 to 11 and null for any other index.
		switch (i) {
			case 0: {
				s = "\u5218\u5907";
				break;
			}
			case 1: {
				s = "\u5173\u7fbd";
				break;
			}
			case 2: {
				s = "\u5f20\u98de";
				break;
			}
			case 3: {
				s = "\u8d75\u4e91";
				break;
			}
			case 4: {
				s = "\u5b59\u6743";
				break;
			}
			case 5: {
				s = "\u53f8\u9a6c\u61ff";
				break;
			}
			case 6: {
				s = "\u5468\u745c";
				break;
			}
			case 7: {
				s = "\u5b59\u5c1a\u9999";
				break;
			}
			case 8: {
				s = "\u66f9\u64cd";
				break;
			}
			case 9: {
				s = "\u590f\u4faf\u60c7";
				break;
			}
			case 10: {
				s = "\u5415\u5e03";
				break;
			}
			case 11: {
				s = "\u8c82\u8749";
				break;
			}
		}
		return s;
	}
	/**
	 * 滚动打印说明文字
	 * @param xS 坐标x
	 * @param yS 坐标y
	 * @param w 宽度
	 * @param h 高度
	 * @param st 文本，'^'为换行符
	 * @param g 画笔
	 * @param isShow 是否打印后消逝
	 * @return 滚动完一轮时返回true
	 */
	public static boolean drawScrollingText(int xS, int yS, int w, int h, String st, Graphics g, boolean isShow) {

		// The clip is one pixel wider and taller than the box and is not reset on return, so the
		// caller's later drawing stays clipped.
		g.setClip(xS, yS, w + 1, h + 1);
		char[] chars = st.toCharArray();
		// The width of one wide glyph is the cell width for every character; a box narrower than
		// one cell gives lineChars 0, and the divisions and modulo below then throw.
		short width = (short) g.getFont().charWidth('人');
		short high = (short) g.getFont().getHeight();
		short lineChars = (short) (w / width);
		short maxLines = (short) (h / high);
		short i = 0;
		short t = 0;

		short j = 0;

		// 若只有单块文本 则间隔ｙ置０
		short gapY = (short) (!isShow && st.length() / lineChars <= maxLines ? 0 : h);

		// 文本首字变化时视为新文本，重置滚动位置
		if (!lastPrefix.equals(st.substring(0, 1))) {
			// Only the first character is compared, so a new text starting with the same character
			// keeps the old offset; an empty st throws in substring.
			lastPrefix = st.substring(0, 1);
			// With isShow the text starts at the top of the box; otherwise it starts gapY lower,
			// below the box when gapY is h, and scrolls in.
			scrollOffset = isShow ? 0 : gapY;
		}

		// i counts characters on the current logical line, t is the row and j the column; '^'
		// starts a new row without drawing anything.
		for (short e = 0; e < st.length(); e++) {

			if (chars[e] == '^') {
				t++;
				j = 0;
				i = 0;

			} else {

				// E.g. lineChars 10: the character with i == 10 moves to row t + 1, column 0. i is
				// not reset on a wrap, so the modulo keeps wrapping every 10 characters.
				if (i % lineChars == 0 && i > 0) {
					t++;
					j = 0;
				}
				g.drawChar(chars[e], xS + width * j++, yS + scrollOffset
						+ high * t + gapY, 0);

			}
			i++;
		}

		// Scrolls up 2 pixels per call when isShow is set or when the rows exceed the box. Once
		// the offset reaches -(t * high + high + gapY), every row is above the box, so it resets
		// and reports one full round. E.g. high 16, t 3, gapY 0: reset at -64.
		if (isShow || t > maxLines) {
			if (scrollOffset <= -(t * high + high + gapY)) {
				scrollOffset = isShow ? 0 : gapY;
				return true;
			}
			scrollOffset -= 2;
		}
		return false;
	}

	/**
	 * 用数字图集显示两位数字，不可显示负数
	 * @param sa 数字图集
	 * @param frame 第几帧
	 * @param x 横坐标
	 * @param y 竖坐标
	 * @param width 单个数字宽度
	 * @param value 要显示的数字，只可2位
	 * @param g 画笔
	 */
	public static void drawTwoDigits(Sprite sa, int frame, int x, int y, int width,int value,
			Graphics g) {
		int value1 = -1; // 十位
		int value2 = -1; // 个位
		// value1 stays -1 for 1 to 9, and the else branch then draws a 0 frame as the tens digit:
		// 7 draws 0 and 7, 42 draws 4 and 2, 0 draws 0 and 0, and 142 shows only 4 and 2.
		if (value > 9)
			value1 = (value % 100 - value % 10) / 10;
		// For a negative value the units index stays -1, which Sprite.drawFrame draws as nothing.
		if (value > 0)
			value2 = value % 10;
			if (value==0) {
				value1 = 0;
				value2 = 0;
			} 
		
		if (value1 >= 0) {
			// frame is passed as the action and the digit as the frame index within it, so that
			// action needs frames 0 to 9 in digit order; an index past its end wraps.
			sa.drawFrame(x, y, frame, value1, 0, g);
			sa.drawFrame(x + width, y, frame, value2, 0, g);
		}
		else {
			sa.drawFrame(x, y, frame, 0, 0, g);
			sa.drawFrame(x + width, y, frame, value2, 0, g);
		}
	}
	/** 由右往左画，最多6位 */
	public static void drawSixDigits(Sprite sa, int frame, int x, int y, int width, int value,
			Graphics g) {
		// Draws the units digit at x and each higher digit one width further left, only as many
		// digits as value has. E.g. 305 draws 5 at x, 0 at x - width and 3 at x - 2 * width. Above
		// 999999 only the last six digits show, and a negative value draws nothing because every
		// index stays -1.
		int value1 = -1; // 1位
		int value2 = -1; // 2位
		int value3 = -1; // 3位
		int value4 = -1; // 4位
		int value5 = -1; // 5位
		int value6 = -1; // 6位
		// (value % 10^k - value % 10^(k-1)) / 10^(k-1) isolates one decimal digit, e.g. k = 6 for
		// the hundred-thousands place.
		if (value > 99999)
			value6 = (value % 1000000 - value % 100000) / 100000;
		if (value > 9999)
			value5 = (value % 100000 - value % 10000) / 10000;
		if (value > 999)
			value4 = (value % 10000 - value % 1000) / 1000;
		if (value > 99)
			value3 = (value % 1000 - value % 100) / 100;
		if (value > 9)
			value2 = (value % 100 - value % 10) / 10;
		if (value > 0)
			value1 = value % 10;
		if (value == 0)
			value1 = 0;
		sa.drawFrame(x, y, frame, value1, 0, g);
		if (value > 9)
			sa.drawFrame(x - width, y, frame, value2, 0, g);
		if (value > 99)
			sa.drawFrame(x - 2 * width, y, frame, value3, 0, g);
		if (value > 999)
			sa.drawFrame(x - 3 * width, y, frame, value4, 0, g);
		if (value > 9999)
			sa.drawFrame(x - 4 * width, y, frame, value5, 0, g);
		if (value > 99999)
			sa.drawFrame(x - 5 * width, y, frame, value6, 0, g);
	}

	
	/**
	 * 写入记录数据至数据流
	 * @param dos 数据流
	 * @param fd 记录数据
	 */
	public static void writeSaveData(DataOutputStream dos, DateInfo fd) {

		// Writes four ints, 16 bytes, in the order seconds, year, month, day; loadRecords reads
		// them in that order and IntRecordComparator sorts on seconds, the first.
		try {
			dos.writeInt(fd.seconds);
			dos.writeInt(fd.year);
			dos.writeInt(fd.month);
			dos.writeInt(fd.day);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

	}
	

	/** 保存某个武将某个关卡的记录，角色、关卡由参数确定 */
	public static void saveRecord(DateInfo fd,int roleNo, int stage) {
		try {
			// The store is created on first use, and each call adds one more record instead of
			// replacing one, so the store grows with every save.
			RecordStore rs = RecordStore.openRecordStore(recordStoreName + roleNo + stage, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			writeSaveData(dos, fd);
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
			baos.close();
			dos.close();

			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			rs.closeRecordStore();

		}
		catch (RecordStoreFullException e) {
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		}
		catch (RecordStoreException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取某个武将某个关卡的记录，按首个整数排序后最多取5条 */
	public static Vector loadRecords(int roleNo,int stageNo) {
		Vector v = new Vector();
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName + roleNo + stageNo, true);
			// The enumeration is ordered by each record's first int, seconds, ascending, so the
			// loop keeps the five smallest as DateInfo elements.
			RecordEnumeration re = rs.enumerateRecords(null, new IntRecordComparator(), false);
			
			// Stops after five elements even when the store holds more records.
			for (int i = 0; re.hasNextElement() && i < 5; i++) {
				DateInfo fd = new DateInfo();
				ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
				DataInputStream dis = new DataInputStream(bais);

				fd.seconds = dis.readInt();
				fd.year=dis.readInt();
				fd.month = dis.readInt();
				fd.day = dis.readInt();
				dis.close();
				bais.close();
				v.addElement(fd);
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreFullException e) {
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		}
		catch (RecordStoreException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// On a store or read error, the elements read before it are still returned.
		return v;
	}

	/** 按记录中的首个整数升序比较 */
	static class IntRecordComparator implements RecordComparator {

		/**
		 * Reads only the first int of each record; if a read fails, the value not yet read stays
		 * 0.
		 */
		public int compare(byte[] rec1, byte[] rec2) {
			int val1 = 0, val2 = 0;

			DataInputStream ds;
			ByteArrayInputStream bi;
			bi = null;
			bi = new ByteArrayInputStream(rec1);

			ds = new DataInputStream(bi);
			bi = null;

			bi = new ByteArrayInputStream(rec2);

			DataInputStream ds2 = new DataInputStream(bi);
			try {
				val1 = ds.readInt();
				val2 = ds2.readInt();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			// A greater first value FOLLOWS, giving ascending order.
			if (val1 > val2) {
				return RecordComparator.FOLLOWS;
			}
			else if (val1 == val2)
				return RecordComparator.EQUIVALENT;
			return RecordComparator.PRECEDES;
		}
	}

	/** 存储int */
	public static void saveInt(int value,String recordName) {
		try {
			RecordStore 	rs=
				RecordStore.openRecordStore(recordName, true);

			ByteArrayOutputStream 	baos=
				new ByteArrayOutputStream();
			
			 DataOutputStream 	dos=
				new DataOutputStream(baos);
			dos.writeInt(value);
			byte[] 	data=baos.toByteArray();
			// Record ids start at 1, so when any record exists record 1 is overwritten; otherwise
			// the first add creates id 1. This keeps a single value per store, which loadInt reads
			// back.
			if(rs.getNumRecords()>0){
				rs.setRecord(1, data, 0, data.length);	
			}else
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			baos.close();
			dos.close();
		}
		catch(RecordStoreFullException 	e){
			e.printStackTrace();
		}
		catch(RecordStoreNotFoundException e){
			e.printStackTrace();
		}
		catch (RecordStoreException e) {
			e.printStackTrace();

		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

	/** 读取int，无记录时返回-1 */
	public static int loadInt(String roleStr) {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		// -1 is returned both for an empty store and after any error, so it cannot be told apart
		// from a stored -1.
		int value = -1;
		try {
			rs = RecordStore.openRecordStore(roleStr, true);

			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				value = dis.readInt();
					rs.closeRecordStore();
					bais.close();
					dis.close();
				
			}
			else {
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreFullException e) {
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		}
		catch (RecordStoreException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
	/** 存储两个int，存储名为角色存储名加nameNo */
	public static void saveTwoInts(int value,int value2,int nameNo) {

		try {
			RecordStore 	rs=
				RecordStore.openRecordStore(roleStoreName + nameNo, true);

			ByteArrayOutputStream 	baos=
				new ByteArrayOutputStream();
			
			 DataOutputStream 	dos=
				new DataOutputStream(baos);
			dos.writeInt( value);
			dos.writeInt( value2);
			
			byte[] 	data=baos.toByteArray();
			// The record holds 8 bytes, value then value2, which loadTwoInts reads into values[0]
			// and values[1].
			if(rs.getNumRecords()>0){
				rs.setRecord(1, data, 0, data.length);	
			}else
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			baos.close();
			dos.close();
		}
		catch(RecordStoreFullException 	e){
			e.printStackTrace();
		}
		catch(RecordStoreNotFoundException e){
			e.printStackTrace();
		}
		catch (RecordStoreException e) {
			e.printStackTrace();

		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

	/** 读取两个int，存储名为角色存储名加nameNo，无记录时均为-1 */
	public static int[] loadTwoInts(int nameNo) {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		// Both entries start at -1 and stay -1 for a store with no records.
		int[] values = new int[]{-1,-1};

		try {
			 String roleStr = roleStoreName + nameNo;
			rs = RecordStore.openRecordStore(roleStr, true);
			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				// A record shorter than 8 bytes throws here, after values[0] is set, leaving
				// values[1] at -1.
				values[0] = dis.readInt();
				values[1] = dis.readInt();

				rs.closeRecordStore();
				bais.close();
				dis.close();
			}
			else {
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreFullException e) {
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		}
		catch (RecordStoreException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return values;
	}
	

	
		/**
		 * Cosine and sine of 0, 30, ..., 330 degrees in fixed point with 4096 as 1.0, e.g. 3547 /
		 * 4096 ≈ 0.866; the shifts by 12 below divide by 4096.
		 */
		static int[] cosTable = { 4096, 3547, 2048, 0, -2048, -3547, -4096, -3547, -2048, 0, 2048, 3547 };

		static int[] sinTable = { 0, 2048, 3547, 4096, 3547, 2048, 0, -2048, -3547, -4096, -3547, -2048 };
		
		/** 以30度为单位旋转图像，超出范围的像素填黑色 */
		public static Image rotateImage(Image img, int angle) {
			int width = img.getWidth();
			int height = img.getHeight();
			int[] rgb1 = new int[width * height];
			int[] rgb2 = new int[width * height];
			img.getRGB(rgb1, 0, width, 0, 0, width, height);
			int centerX = width / 2;
			int centerY = height / 2;
			// Reverses the direction and keeps whole 30-degree steps, e.g. 45 becomes 315 and
			// index 10. An angle above 360 leaves a negative remainder, and that index is outside
			// the tables.
			angle = (360 - angle) % 360;
			int c = angle / 30;
			angle = c;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Inverse mapping: each destination pixel rotates its offset from the centre
					// to find its source pixel, so every destination pixel is assigned and none is
					// skipped.
					int posX = ((x - centerX) * cosTable[angle] >> 12) - ((y - centerY) * sinTable[angle] >> 12);
					posX += centerX;
					int posY = ((x - centerX) * sinTable[angle] >> 12) + ((y - centerY) * cosTable[angle] >> 12);
					posY += centerY;
					if ((posX >= 0) && (posX < width) && (posY >= 0) && (posY < height)) {
						rgb2[y * width + x] = rgb1[posY * width + posX];
					}
					else {
						// Destination pixels whose source falls outside the image become opaque
						// black.
						rgb2[y * width + x] = 0xff000000;
					}
				}
			}
			// processAlpha true keeps the alpha of each copied source pixel.
			return Image.createRGBImage(rgb2, width, height, true);
		}
		/** 根据编号选择背景音乐路径 */
		public static String getMusicPath(int nameNo ) {
			String musicPath = "/abc.mid";
			// nameNo % 4 selects the path: 1, 2 and 3 give the three files, and 0 keeps the
			// default; a negative nameNo also keeps the default, since e.g. -3 % 4 is -3.
			if (nameNo % 4 == 1) {
				musicPath = "/bg3d.mid";
			}
			else if (nameNo % 4 == 2) {
				musicPath = "/bg1d.mid";

			}
			else if (nameNo % 4 == 3) {
				musicPath = "/bg3d(2).mid";

			}
			return musicPath;
		}

		/**
		 * Draws chs in lines of 100 / charSize characters at x 63, from y 106 + offsetY, 20 pixels
		 * apart, as white text over black copies one pixel to each side. The clip is fixed at y
		 * 140 to 190 and left set. E.g. charSize 20 gives 5 per line, so 12 characters draw as 5,
		 * 5 and 2.
		 */
		public static int drawCreditsScroll(String chs, int charSize,
				int line, int offsetY, int creditsLine,
				Graphics g) {

			g.setClip(0, 140, 240, 50);
			int defaultY = 100;
			
			int curLineStrMaxNum = 100 / charSize;

			if ( (chs.length() <= curLineStrMaxNum) ) {
				g.setColor( 0);
				

				g.drawString(chs, 64, (defaultY + 6) + offsetY, 0);
				g.drawString(chs, 62, (defaultY + 6) + offsetY, 0);
				g.drawString(chs, 63, (defaultY + 7) + offsetY, 0);
				g.drawString(chs, 63, (defaultY + 5) + offsetY, 0);
				g.setColor( 0xffffff);
				g.drawString(chs, 63, (defaultY + 6) + offsetY, 0);
	 // Leaves the colour black for the caller.
	 g.setColor( 0);
				return -1;
			}

			g.setColor( 0);
			

			g.drawString(chs.substring(0, curLineStrMaxNum), 64, (defaultY + 6) + offsetY,0);
			g.drawString(chs.substring(0, curLineStrMaxNum), 62, (defaultY + 6) + offsetY,0);
			g.drawString(chs.substring(0, curLineStrMaxNum), 63, (defaultY + 6) + offsetY+1,0);
			g.drawString(chs.substring(0, curLineStrMaxNum), 63, (defaultY + 6) + offsetY-1,0);
			g.setColor( 0xffffff);
			g.drawString(chs.substring(0, curLineStrMaxNum), 63, (defaultY + 6) + offsetY, 0);
      g.setColor( 0);
			// Recurses on the rest of the text one line lower; the result of the inner call is not
			// used, so only the outermost call's test decides the return value.
			drawCreditsScroll(chs.substring(curLineStrMaxNum,
					chs.length()), charSize, line, offsetY + 20,creditsLine, g);

			// Returns 1 once offsetY is below -(creditsLine * 20); a text that fits on one line
			// always returns -1 from the branch above.
			if (offsetY < -(creditsLine * 20)) {
				return 1;
			}
			
			return -1;
		}

		/**
		 * Same scheme as drawCreditsScroll, with 160 / charSize characters per line at x 50 and a
		 * clip at y 270 to 310.
		 */
		public static int drawLowerCredits(String chs, int charSize,
				int line, int offsetY, int creditsLine,
				Graphics g) {
			g.setClip(0, 270, 240, 40);
			int curLineStrMaxNum = 160 / charSize;

			if ((chs.length() <= curLineStrMaxNum) ) {
				g.setColor( 0);
				

				g.drawString(chs, 51, (100 + 6) + offsetY, 0);
				g.drawString(chs, 49, (100 + 6) + offsetY, 0);
				g.drawString(chs, 50, (100 + 7) + offsetY,  0);
				g.drawString(chs, 50, (100 + 5) + offsetY, 0);
				g.setColor( 0xffffff);
				g.drawString(chs, 50, 100 + 6 + offsetY, 0);
	 g.setColor( 0);
				return -1;
			}

			g.setColor( 0);
			

			g.drawString(chs.substring(0, curLineStrMaxNum), 51, 100 + 6 + offsetY, 0);
			g.drawString(chs.substring(0, curLineStrMaxNum), 49, 100 + 6 + offsetY, 0);
			g.drawString(chs.substring(0, curLineStrMaxNum), 50, 100 + 6 + offsetY+1, 0);
			g.drawString(chs.substring(0, curLineStrMaxNum), 50, 100 + 6 + offsetY-1, 0);
			g.setColor( 0xffffff);
			g.drawString(chs.substring(0, curLineStrMaxNum), 50, 100 + 6 + offsetY, 0);
      g.setColor( 0);
			drawLowerCredits(chs.substring(curLineStrMaxNum,
					chs.length()), charSize, line, offsetY + 20, creditsLine ,g);

			// The end test is moved 180 pixels later than in drawCreditsScroll, matching this
			// lower box.
			if (offsetY < -(creditsLine * 20)+180) {
				return 1;
			}
			
			return -1;
		}
		
		/** 存储整型组数据 */
		public static void saveIntArray(int cardNo[], String roleStr2) {

			try {
				RecordStore 	rs=
					RecordStore.openRecordStore(roleStr2, true);
				ByteArrayOutputStream 	baos=
					new ByteArrayOutputStream();
				
				 DataOutputStream 	dos=
					new DataOutputStream(baos);
				 // Writes cardNo.length ints, 4 bytes each, into one record; loadEightInts reads
				 // eight back, so an array of eight round-trips.
				 for(int i=0;i<cardNo.length;i++){
					 dos.writeInt(cardNo[i]);

				 }
				
				byte[] 	data=baos.toByteArray();
				
				if(rs.getNumRecords()>0){
					rs.setRecord(1, data, 0, data.length);	
				}else{
				rs.addRecord(data, 0, data.length);
				}
				rs.closeRecordStore();
				baos.close();
				dos.close();
			}
			catch(RecordStoreFullException 	e){
				e.printStackTrace();
			}
			catch(RecordStoreNotFoundException e){
				e.printStackTrace();
			}
			catch (RecordStoreException e) {
				e.printStackTrace();

			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		
		/** 从(x, y)开始逐字绘制markStr，lineWidth为一行的像素宽度，超出则换行。
		 * g为画笔*/
		public static void drawWrappedChars(int x, int y, int lineWidth, 
				String markStr, Graphics g) {
			// Unlike drawScrollingText, '^' is not treated as a break here; every character is
			// drawn and only the width wraps lines.
			char[] chars = markStr.toCharArray();

			short width = (short) g.getFont().charWidth('人');
			short high = (short) g.getFont().getHeight();
			short i = 0;
			short t = 0;

			// E.g. lineWidth 100 and cell width 12 give 8 characters per row; a lineWidth narrower
			// than one cell gives 0, and the modulo throws.
			short lineChars = (short) (lineWidth / width);

			for (short e = 0; e < markStr.length(); e++) {

				if (e % lineChars == 0 && e > 0) {
					t++;
					i = 0;
				}
				g.drawChar(chars[e], x + width * i++,
						y + high * t, 0);

			}
		}
		
		/**读取八个整型参数，无记录时均为-1*/
		public static int[] loadEightInts(String roleStr) {
			RecordStore rs = null;
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			int[] values = new int[]{-1,-1,-1,-1,-1,-1,-1,-1};

			try {
				rs = RecordStore.openRecordStore(roleStr, true);

				if (rs.getNumRecords() > 0) {
					bais = new ByteArrayInputStream(rs.getRecord(1));
					dis = new DataInputStream(bais);
					// A record with fewer than eight ints throws partway, keeping the values
					// already read and -1 for the rest.
					for(int i=0;i<values.length;i++){
						values[i]=dis.readInt();
					}
					rs.closeRecordStore();
					bais.close();
					dis.close();
				}
				else {
					rs.closeRecordStore();
				}

			}
			catch (RecordStoreFullException e) {
				e.printStackTrace();
			}
			catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			}
			catch (RecordStoreException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return values;
		}
		/**left/right为左右边界，startY为起始y坐标（同时为裁剪区域下边界），top为裁剪区域上边界，
		 * speed为每次滚动距离，scrolling为true时滚动，g画笔。
		 * 遇到'/'字符或超出一行宽度时换行，文本滚出上边界后重置*/
		
		public static int slashScrollOffset;
		/**
		 * Lines are 20 pixels apart from y startY + slashScrollOffset. The offset is one static
		 * field shared by every call, so scrolling two texts in the same frame advances it twice.
		 */
		public static void drawSlashTextScroll(String markStr, int left,
				int startY, int right, int top, int speed, boolean scrolling, Graphics g) {
			char[] chars = markStr.toCharArray();
			
			int width = g.getFont().charWidth('啊');
			int curLineStrMaxNum =( right - left) / width;
			
			// n is the count of full-width lines plus 8 spare lines for '/' breaks; the reset
			// below waits until that many rows have passed top.
			int n = chars.length / curLineStrMaxNum + 8;

			int charLocation = 0;
			int lineLocat = 0;
			if (scrolling) {
				// Speed is added before drawing, so a negative speed moves the text up from the
				// lower edge of the clip.
				slashScrollOffset += speed;
			}

			g.setClip(left, top, right - left, startY - top);

			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == '/') {
					lineLocat++;
					charLocation = 0;
				}
				else {
				

					g.drawChar(chars[i],left + charLocation * width,startY + lineLocat * 20 + slashScrollOffset, 0);

					// Wraps after the character that fills the last column, e.g. with 4 columns
					// the characters go to columns 0 to 3 and then start a new row.
					if (charLocation >= curLineStrMaxNum - 1) {
						lineLocat++;

						charLocation = 0;
					}
					else {
						charLocation++;

					}

				}
			}

			// Resets only when startY + offset + n * 20 falls below top, which only a decreasing
			// offset can reach.
			if (startY + slashScrollOffset + n * 20 < top) {
				slashScrollOffset = 0;

			}

			// Restores the full-screen clip from the GameCanvas sizes.
			g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);

			

		}

		/**left/right为左右边界，startY为起始y坐标（同时为裁剪区域下边界），top为裁剪区域上边界，
		 * speed为每次滚动距离，scrolling为true时滚动，outlined为true时绘制黑色描边白字，g画笔。
		 * 按一行宽度自动换行，文本滚出上边界后重置*/
		public static int yy;

		/**
		 * Character i goes to column i % curLineStrMaxNum and row i / curLineStrMaxNum, so text
		 * wraps strictly by count with no break character. n adds 3 spare rows for the reset test,
		 * and yy is one static offset shared by all calls.
		 */
		public static void drawBlockTextScroll(String markStr, int left, int startY,
				int right, int top, int speed, boolean scrolling,
				boolean outlined, Graphics g) {
			char[] chars = markStr.toCharArray();
			int width = g.getFont().charWidth('啊');
			int curLineStrMaxNum = (right - left) / width;
			int n = chars.length / curLineStrMaxNum + 3;
			if (scrolling) {
				yy += speed;
			}
			g.setClip(left, top, right - left,
					startY - top);

			for (int i = 0; i < chars.length; i++) {
				// Without the outline each character uses the colour the caller already set.
				if (!outlined) {
				

					g.drawChar(chars[i], left
							+ i % curLineStrMaxNum * width, startY + i
							/ curLineStrMaxNum * 20 + yy, 0);

				}
				else {
					// 描边字体
					g.setColor( 0);
					// The outline draws black one pixel right, left, down and up, and then white
					// on top; white stays set after the call.
					g.drawChar(chars[i], left + i
						% curLineStrMaxNum * width + 1, startY + i
						/ curLineStrMaxNum * 20 + yy, 0);

					g.drawChar(chars[i], left + i
						% curLineStrMaxNum * width - 1, startY + i
						/ curLineStrMaxNum * 20 + yy, 0);

					g.drawChar(chars[i], left + i
						% curLineStrMaxNum * width, startY + i
						/ curLineStrMaxNum * 20 + yy + 1, 0);

					g.drawChar(chars[i], left + i
						% curLineStrMaxNum * width, startY + i
						/ curLineStrMaxNum * 20 + yy - 1, 0);

					g.setColor( 0xffffff);
					g.drawChar(chars[i], left + i
						% curLineStrMaxNum * width, startY + i
						/ curLineStrMaxNum * 20 + yy, 0);

				}

			}

			// Starts over from startY once the estimated bottom row has scrolled above top.
			if (startY + yy + n * 20 < top) {
				yy = 0;
			}

			g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);

		}

		/*先按列缩放到目标宽度，再按行缩放到目标高度*/
		public static Image tileImage(Image scalSource, int destWidth, int destHeight) {
			Image img = null;
			int sourceWidth = scalSource.getWidth();
			int sourceHeight = scalSource.getHeight();
			// First pass: an intermediate image destWidth wide and as tall as the source.
			Image temp = Image.createImage(destWidth, sourceHeight);
			Graphics g1 = temp.getGraphics();
			for (int x = 0; x < destWidth; x++) {

				g1.setClip(x, 0, 1, sourceHeight);
				// The clip exposes one column, and the source is shifted so that source column x *
				// sourceWidth / destWidth lands at x; e.g. source 100, destination 50: column 10
				// shows source column 20.
				g1.drawImage(scalSource, x - x * sourceWidth / destWidth, 0, 0);
			}

			// Image.createImage(width, height) makes a mutable image filled white, so transparent
			// source pixels come out white.
			img = Image.createImage(destWidth, destHeight);
			g1 = img.getGraphics();
			for (int y = 0; y < destHeight; y++) {
				g1.setClip(0, y, destWidth, 1);
				// Second pass applies the same nearest-row choice vertically, from the
				// intermediate image into the final one.
				g1.drawImage(temp, 0, y - y * sourceHeight / destHeight, 0);
			}

			return img;
		}



	
}
