/*
 * Shows a full-screen screen for buying a product by sending a set number of SMS messages, and
 * keeps track of progress so an unfinished purchase can be resumed later. The constructor loads
 * any saved progress for the product from the record store and picks the first state. start2 then
 * runs run() on its own thread; run polls keys and taps every 100 ms, moves between numbered
 * states through setState, starts one MessageWorker per message and polls its status. setState
 * rebuilds the text and wraps it into GameState lines that paint draws, and save writes the count
 * back after each success. When state reaches 0, the loop publishes jumptype as resultLevel and
 * restores the previous screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class OrderCanvas extends Canvas implements Runnable {
	private Display display;
	private Displayable returnScreen;
	/**
	 * Starts at 240 and is overwritten with the real canvas width in the constructor; it is
	 * static, so every instance and the static drawing helpers share it.
	 */
	private static int kw = 240;
	public static int kh = 320;
	private MessageWorker sender;
	//控制订购界面状态，0表示退出
	private static byte state = -1;
	//显示到屏幕上的内容
	private static String message = "";
	//订购说明文字
	private static String body = "";
	//发送进度文字
	private static String header = "";
	private static String hints = "请保存，以保证购买生效";
	private static String hintc = "您还未完成付费，建议你继续付费。";
	private static String protectName = "";
	private static int money = 0;
	//是否首次购买（没有未完成的付费记录）
	private boolean isfirst1;
	//退出时作为resultLevel返回
	private int jumptype;
	public static int resultLevel=-1;
	//产品编号
	private static int ischarged;
	//读取到的已发送条数和总条数
	private static int productCount;
	private static int productTotal;
	//上一个状态，-1表示没有
	private static byte prestate;
	private boolean isnextpage;

	private static Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Each row is {left, top, right, bottom} of a tap zone at the bottom-left or bottom-right
	 * corner. It is filled when the instance is created, before the constructor body runs, so it
	 * uses whatever kw and kh hold at that moment.
	 */
	private int[][] button = { { 2, kh - 20, 26, kh }, { kw - 26, kh - 20, kw, kh } };
	/**
	 * Position of the last pointer press; -10,-10 lies outside both zones, which means no tap is
	 * waiting.
	 */
	private int x = -10, y = -10;

	public OrderCanvas(MIDlet midlet, Display display, Displayable return2,
			int productId, int money2, String protectName2,
			int reserved1, int reserved2) {

		setFullScreenMode(true);
		this.display = display;
		this.returnScreen = return2;
		kw = getWidth();
		kh = getHeight();
		KeyboardInput.reset();

		// resultLevel stays -1 until run() finishes, so callers can tell that the screen is still
		// open.
		OrderCanvas.resultLevel = -1;
		money = money2;
		OrderCanvas.protectName = protectName2;
		OrderCanvas.ischarged = productId;
		//初始化短信发送
		SmsSender.getInstance().prepareSend(money2);
		//尝试读取未完成的付费记录
		boolean ischargedrecord = load();
		//如果读取到         
		if (ischargedrecord) {
			isfirst1 = false;
			jumptype = 3;
			// On resume, sentCount and failCount both start at the saved count. In run(),
			// failCount > sentCount then means at least one message was confirmed in this session.
			SmsSender.sentCount = productCount;
			SmsSender.failCount = productCount;
			SmsSender.pendingCount = productTotal;
			// State 5 asks whether to continue the saved purchase. Otherwise state 2 shows the
			// product description.
			setState((byte) 5);
		}//如果未读取到
		else {
			jumptype = 0;
			isfirst1 = true;
			setState((byte) 2);
		}
		isnextpage = false;
		// Read after setState has wrapped the text. If the lines don't fit on one page, the left
		// key first pages down and only sends once the last page has been reached.
		if (GameState.getInstance().firstLine < GameState.getInstance().lineCount
				- GameState.getInstance().linesPerPage) {
			isnextpage = true;
		}
	}

	/**
	 * The loop thread is started before the canvas is shown; it only reacts once keys or taps
	 * arrive.
	 */
	public final void start2() {
		Thread thread;
		thread = new Thread(this);
		thread.start();
		display.setCurrent(this);
	}

	public final void run() {
		while (state != 0) {
			//左侧按钮
			if (KeyboardInput.isPressed(5) || isTapped(0)) {
				switch (state) {
				case 1:
					setState((byte) 2);
					break;
				case 2:
					// Pages down by 3 lines. paint clears isnextpage once the last page is
					// visible, and after that this key sends.
					if (isnextpage) {
						GameState.getInstance().scroll(3);
						break;
					}
					// Does nothing once every required message has been counted.
					if (SmsSender.failCount >= SmsSender.pendingCount)
						break;
					// A new worker is made for each message. Its status is set to 0 before its
					// thread starts, so the poll below waits for this send's own result.
					sender = null;
					sender = new MessageWorker(SmsSender.phoneNumber,
							SmsSender.gateway);
					sender.status = 0;
					sender.thread = new Thread(sender);
					sender.thread.start();
					setState((byte) 6);
					break;
				case 3:
					// Finished purchase: jumptype 2 if it began in this session, 5 if it was
					// resumed from a saved record.
					if (isfirst1) {
						jumptype = 2;
					} else {
						jumptype = 5;
					}
					state = 0;
					break;
				case 4:
					state = 0;
					break;
				case 5:
					setState((byte) 2);
					break;
				case 7:
				case 9:
					setState((byte) 2);
					break;
				case 8:
					state = 0;
					break;
				default:
					break;
				}
			}
			//右侧按钮
			else if (KeyboardInput.isPressed(6) || isTapped(1)) {
				switch (state) {
				case 1:
				case 5:
					// Leaves directly unless prestate is -1; in that case the exit confirmation
					// (state 4) is shown first.
					if(prestate==-1){setState((byte) 4);}
					else{state = 0;}
					break;
				case 2:
					// Asks for confirmation only while messages remain; otherwise the key is
					// ignored.
					if (SmsSender.failCount < SmsSender.pendingCount) {setState((byte) 4);}
					break;
				case 4:
					// The pay button on the confirmation screen goes back to the screen shown
					// before it.
					setState(prestate);
					break;
				default:
					break;
				}
			}
			else if (KeyboardInput.isPressed(0)) {
				// Keys 0 and 1 scroll by one line, kept between the first line and the last full
				// page.
				if (GameState.getInstance().firstLine > 0) {
					GameState.getInstance().scroll(-1);
				}
			}
			else if (KeyboardInput.isPressed(1)) {
				if (GameState.getInstance().firstLine < GameState.getInstance().lineCount
						- GameState.getInstance().linesPerPage) {
					GameState.getInstance().scroll(1);
				}
			}
			// Cleared every tick so that a single press is handled only once.
			KeyboardInput.clearPressed();
			
			if (state == 6) {
				
				// Status 1 counts one message and saves at once, so an exit in between can resume
				// from here. Example: pendingCount 3 and failCount 1 become 2, save writes
				// (product, 2, 3), and state 2 is shown again, now with the progress text.
				if (sender.status == 1) {
					SmsSender.failCount++;
					save(ischarged, SmsSender.failCount, SmsSender.pendingCount);
					
					// Completed.
					if (SmsSender.failCount == SmsSender.pendingCount) {
						setState((byte) 3);
					} else {
						// For a first-time purchase, jumptype is 1 if a message was counted in
						// this session, else 0. For a resumed purchase it is 4 or 3 in the same
						// way.
						if (isfirst1) {
							if (SmsSender.failCount > SmsSender.sentCount) jumptype = 1;
						    else jumptype = 0;
						}
						else if (SmsSender.failCount > SmsSender.sentCount) jumptype = 4;
						else jumptype = 3;
						setState((byte) 2);
					}
				}
				else if (sender.status == 2) {
					setState((byte) 7);//发送失败
				}
				else if (sender.status == 3) {
					setState((byte) 9);//被系统拒绝
				}
			}
			
			repaint();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
        // jumptype becomes the result that the returned-to screen can read.
        resultLevel = jumptype;
		display.setCurrent(returnScreen);
	}

	protected final void paint(Graphics g) {
		// After exit (state 0) only the black clear is drawn.
		g.setColor(0);
		g.fillRect(0, 0, kw, kh);
		if (state == 0)
			return;

		g.setColor(0xe9e8e8);
		g.fillRect(0, 0, kw, kh);// 主背景

		GameState text = GameState.getInstance();
		int start = small.getHeight();
		int anchor = Graphics.TOP | Graphics.LEFT;
		int textX = 0;
		// The loop body runs once and leaves through the break after the switch.
		for (int textY = start;;) {
			g.setColor(0);
			g.setFont(text.font);

			switch (text.mode) {
			// Mode 0 draws one static page starting at firstLine. setState always selects this
			// mode.
			case 0:
				{
				int l = text.firstLine;
				while (l - text.firstLine < text.linesPerPage	&&	l < text.lines.length) {
					g.drawString(text.lines[l], textX, textY
							+ (text.font.getHeight() * (l - text.firstLine)),
							anchor);
					l++;
				}break;
				}
			case 1:
				{
				// Mode 1 scrolls by itself, one line every 25 frames. frame is reset when the last
				// page is reached, and finished is set 40 frames later.
				text.frame++;
				if (!text.finished) {
					int i2 = text.firstLine;
					while (i2 - text.firstLine < text.linesPerPage
							&& i2 < text.lines.length) {
						g.drawString(text.lines[i2], textX, textY
								+ (text.font.getHeight() * (i2 - text.firstLine)),
								anchor);
						i2++;
					}
					if (text.frame % 25 == 0) {
						if (text.firstLine < text.lines.length - text.linesPerPage) {
							text.firstLine++;
							if (text.firstLine == text.lines.length
									- text.linesPerPage) {
								text.frame = 0;
							}
						}
					}
					if (text.firstLine >= text.lines.length - text.linesPerPage
							&& text.frame == 40)
						text.finished = true;
				}
				break;
				}
			case 2:
				{
				// Mode 2 types the text out: lines above typingLine are drawn whole, and
				// typingLine shows typedChars characters, one more every second frame. When a line
				// is complete, typing moves to the next line and frame restarts.
				text.frame++;
				if (!text.finished) {
					int k = text.firstLine;
					do {
						if (k - text.firstLine >= text.linesPerPage
								|| k >= text.lines.length)
							break;
						if (k < text.typingLine)
							g.drawString(text.lines[k], textX, textY
									+ (text.font.getHeight() * (k
											- text.firstLine)), anchor);
						if (k == text.typingLine) {
							g.drawSubstring(text.lines[k], 0,
									text.typedChars, textX, textY
											+ (text.font.getHeight() * (k
													- text.firstLine)), anchor);
							if (text.typedChars != text.lines[k].length()
									&& text.frame % 2 == 0) {
								text.typedChars++;
								if (text.typedChars == text.lines[k]
										.length()
										&& k - text.firstLine < text.linesPerPage) {
									text.typingLine++;
									text.typedChars = 0;
									text.frame = 0;
								}
							}
						}
						k++;
					} while (true);

					// Ten frames after a full page has been typed, the view advances by a page;
					// typing ends when firstLine passes lineCount or the last line is done.
					if (text.typingLine - text.firstLine == text.linesPerPage
							&& text.frame == 10) {
						text.scroll(text.linesPerPage);
						if (text.firstLine >= text.lineCount)
							text.finished = true;
					} else if (text.typingLine == text.lineCount
							&& text.frame == 10) {
						text.finished = true;
					}
				}
				break;
				}
			}
			break;
		}

		g.setColor(0x999595);
		g.fillRect(0, 0, kw, small.getHeight());// 标题背景
		g.setColor(0xEBE9E9);
		g.drawString("订购", kw / 2, 0, Graphics.HCENTER | Graphics.TOP);// 标题

		g.setFont(small);
		// States 6 (sending) and 0 draw no button bar.
		switch (state) {
		case 1:
		case 2:
			if (isnextpage) {
				drawButtons(g, "下页", "返回");
			} else {
				drawButtons(g, "点播", "返回");
			}
			break;
		case 3:
		case 7:
		case 8:
		case 9:
			drawButtons(g, "确定", null);
			break;
		case 4:
			drawButtons(g, "退出", "付费");//询问是否继续付费
			break;
		case 5:
			drawButtons(g, "确定", "返回");
			break;
		}

		// tick drives blinking arrows. The up arrow shows for tick%12 from 0 to 7, the down arrow
		// for 5 to 11, so they alternate with some overlap.
		tick++;
		if (GameState.getInstance().firstLine > 0 && tick % 12 < 8) {
			g.setColor(0xffffff);
			int x = kw / 2 - 14, y = kh - 3;
			g.fillTriangle(x, y, x + 10, y, x + 5, y - 9);
		}
		if (GameState.getInstance().firstLine < GameState.getInstance().lineCount
				- GameState.getInstance().linesPerPage
				&& tick % 12 > 4) {
			g.setColor(0xffffff);
			int x = kw / 2 + 14, y = kh - 12;
			g.fillTriangle(x, y, x - 11, y, x - 5, y + 9);
		}
		// Once the view has scrolled to the last page, the left button label switches from paging
		// to ordering.
		if (GameState.getInstance().firstLine > 0
				&& GameState.getInstance().firstLine >= GameState.getInstance().lineCount
						- GameState.getInstance().linesPerPage)
			isnextpage = false;
	}

	protected final void keyPressed(int keyCode) {
		KeyboardInput.keyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		KeyboardInput.keyReleased(keyCode);
	}

	/**
	 * Strict comparisons, so a tap exactly on a zone edge misses. A hit resets the stored position
	 * so the tap is consumed only once.
	 */
	private boolean isTapped(int location) {
		boolean i = x > button[location][0];
		boolean j = x < button[location][2];
		boolean k = y > button[location][1];
		boolean l = y < button[location][3];

		boolean b = i & j & k & l;

		if (b) {
			x = y = -10;
			return true;
		} else {
			return false;
		}
	}

	protected final void pointerPressed(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Left label at the bottom-left, optional right label at the bottom-right, on a black bar one
	 * small-font line high.
	 */
	private static void drawButtons(Graphics g, String left, String right) {
		g.setColor(0x000000);
		g.fillRect(0, kh - small.getHeight(), kw, small.getHeight());
		g.setColor(0xEBE9E9);
		g.drawString(left, 0, kh, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null) {
			g.drawString(right, kw, kh, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private int tick = 0;
	
	/**
	 * Record 1 holds flat int triples (product id, count, total). For example, the record {7,1,3}
	 * saved with (7,2,3) becomes {7,2,3}, and with (9,1,2) becomes {7,1,3,9,1,2}. The whole record
	 * is rewritten each time, and the first save adds it.
	 */
	private static void save(int i, int i2, int pendingCount) {
		String name = "SMS_DATA";
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);

			//如果数据库中不存在记录，则新建，然后写入数据
			if (rs.getNumRecords() > 0) {
				//数据库中存在记录
				//读取所有记录，更新
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(rs.getRecord(1)));
				// DataOutputStream writes each int as 4 bytes, so available()/4 gives the number
				// of stored ints.
				int[] data = new int[in.available() / 4];
				for (int jj = 0; jj < data.length;) {
					data[jj++] = in.readInt();
				}

				boolean isnewrecord = true;
				for (int j = 0; j < data.length; j += 3) {
					//提取数据产品编号
					int productNum = data[j];
					//如果该产品记录存在,则更改该记录
					if (productNum == i) {
						data[j + 1] = i2;
						data[j + 2] = pendingCount;
						isnewrecord = false;
						break;
					}
				}
				//将所有未更改的记录和更改后的记录写入数据库
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(o);

				for (int j = 0; j < data.length; j++) {
					out.writeInt(data[j]);
				}
				//将新增记录写入数据库
				if (isnewrecord) {
					out.writeInt(i);
					out.writeInt(i2);
					out.writeInt(pendingCount);
				}
				//写入数据库
				byte[] buf = o.toByteArray();
				rs.setRecord(1, buf, 0, buf.length);
				rs.closeRecordStore();
			} else {
				//数据库中不存在记录，新建后写入数据
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(o);

				//写入记录
				out.writeInt(i);
				out.writeInt(i2);
				out.writeInt(pendingCount);

				//写入数据库
				byte[] buf = o.toByteArray();
				rs.addRecord(buf, 0, buf.length);
				rs.closeRecordStore();
			}
		} catch (RecordStoreFullException e1) {
			e1.printStackTrace();
			// 更新失败,记录保存失败
		} catch (RecordStoreNotFoundException e1) {
			e1.printStackTrace();
			// 更新出错,记录保存失败
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for the first triple of the current product whose count is below its total, and
	 * copies its count and total into productCount and productTotal. Completed triples are
	 * skipped, so a finished purchase does not prompt again.
	 */
	private static boolean load() {
		String name = "SMS_DATA";
		try {

			RecordStore rs = RecordStore.openRecordStore(name, true);

			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(rs.getRecord(1)));
				int[] data = new int[in.available() / 4];
				for (int jj = 0; jj < data.length;) {
					data[jj++] = in.readInt();
				}

				for (int j = 0; j < data.length; j += 3) {
					//提取数据产品编号
					int productNum = data[j];
					int count = data[j + 1];
					int total = data[j + 2];
					//该产品存在未完成的记录
					if (productNum == ischarged && count < total) {
						productCount = count;
						productTotal = total;
						return true;
					}
				}
				rs.closeRecordStore();
				return false;
			} else {
				return false;
			}
		} catch (RecordStoreFullException e1) {
			e1.printStackTrace();
			// 更新失败,记录保存失败
		} catch (RecordStoreNotFoundException e1) {
			e1.printStackTrace();
			// 更新出错,记录保存失败
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The state being left becomes prestate, which state 4 uses to return. Unknown states leave
	 * message null, which produces no lines.
	 */
	private static void setState(byte nextState) {
		prestate = state;
		state = nextState;
		message = null;
		switch (state) {
		case 1:
			body = initialhee().concat("\n");
			header = progressText().concat("\n");
			message = body.concat(SmsSender.lastMessage);
			break;
		case 2:
			body = initialhee().concat("\n");
			header = progressText().concat("\n");
			if (SmsSender.failCount == 0) {
				message = body.concat(SmsSender.lastMessage);
				break;
			}
			message = header.concat(SmsSender.lastMessage).concat("\n");
			break;
		case 3:
			message = "共需发送".concat(Integer.toString(SmsSender.pendingCount))
					.concat("条短信。\n已成功发送").concat(
							Integer.toString(SmsSender.failCount)).concat(
							"条。\n").concat(hints).concat("\n");
			break;
		case 4:
			message = hintc.concat("\n");
			break;
		case 5:
		{
			int count = SmsSender.pendingCount
					- SmsSender.failCount;
			message = "您上次还欠发 <".concat(protectName)
					.concat("> 短信").concat(Integer.toString(count))
					.concat("条，总共").concat(
							Integer.toString(SmsSender.pendingCount))
					.concat("条，点击\"确定\"继续。\n")
					.concat(SmsSender.lastMessage);
		}
		break;
		case 6:
			    message = "信息发送中，请稍等...\n";
				break;
		case 7:
			message = "信息发送失败，请检查手机网络状态以及是否欠费。\n";
			break;
		case 8:
			message = "游戏配置文件读取失败，请检查该文件是否存在或者被损坏。\n";
			break;
		case 9:
			message = "用户取消短信发送\n或者您的手机设置为Java程序禁止发送短信，请退出游戏检查短信发送设置。\n";
			break;
		}

		//按屏幕大小重新排版显示内容
		GameState text = GameState.getInstance();
		// The text area excludes the title bar and the button bar, each one small-font line high,
		// and is never less than one line.
		int height = kh - 2 * small.getHeight();
		text.font = small;
		text.mode = 0;
		text.finished = false;
		text.firstLine = 0;
		text.typingLine = 0;
		text.typedChars = 0;
		if (height < small.getHeight()) {
			text.viewHeight = small.getHeight();
		} else {
			text.viewHeight = height;
		}
		// The width is at least one wide character, so each wrapped line can hold at least one
		// such character.
		if (kw < small.charWidth('哈')) {
			text.viewWidth = small.charWidth('哈');
		} else {
			text.viewWidth = kw;
		}
		text.linesPerPage = text.viewHeight / text.font.getHeight();
		String[] lines;
		String s = message;
		if (s == null) {
			lines = null;
		} else {
			int pos = 0;
			int lineWidth = 0;
			Vector vector = new Vector();
			// Wrapping walks the string character by character. A tab is replaced by seven spaces,
			// a newline ends the line and is dropped, and a character that would pass viewWidth
			// starts a new line without being consumed. Example: with a width of 3 characters,
			// "abcd\ne" gives "abc", "d", "e".
			while (s.length() > pos) {
				char ch = s.charAt(pos);
				if (ch == '\t') {
					//制表符替换为空格
					StringBuffer buffer = new StringBuffer(s);
					buffer.deleteCharAt(pos);
					buffer.insert(pos, "       ");
					s = buffer.toString();
				} else if (ch == '\n') {
					vector.addElement(s.substring(0, pos));
					s = s.substring(pos + 1);
					lineWidth = 0;
					pos = 0;
				} else if (lineWidth + small.charWidth(ch) > text.viewWidth) {
					//超出宽度时换行
					vector.addElement(s.substring(0, pos));
					s = s.substring(pos);
					lineWidth = 0;
					pos = 0;
				} else {
					lineWidth += small.charWidth(ch);
					pos++;
				}
			}
			// The remainder after the last break becomes the final line, which is empty when the
			// text ends with a newline.
			vector.addElement(s);
			lines = new String[vector.size()];
			vector.copyInto(lines);
		}
		text.lines = lines;
		if (text.lines != null) {
			text.lineCount = text.lines.length;
		}
		text.frame = 0;
	}
	
	/**
	 * The purchase description: product name, total fee and message count, all read from the
	 * static fields at call time.
	 */
	private static String initialhee() {
		StringBuffer sb = new StringBuffer();
		sb.append(protectName);
		sb.append("您将选择使用由示例公司提供游戏增值业务，信息费共计");
		sb.append(money);
		sb.append("元购买此产品，发送");
		sb.append(SmsSender.pendingCount);
		sb.append("条短信，1元/条（不含通信费），继续点播开始享受服务，返回则不扣费。客服电话：4000000000");
		return sb.toString();
	}

	/**
	 * Progress text: the number of messages counted so far, the number of the next one (count +
	 * 1), the per-message fee and the total fee.
	 */
	private static String progressText() {
		StringBuffer sb = new StringBuffer();
		sb.append("已成功发送".concat(Integer.toString(SmsSender.failCount))
				.concat("条短信，\n将要发送第")
				.concat(Integer.toString(SmsSender.failCount + 1))
				.concat("条，点击\"点播\"继续。"));
		sb.append("信息费1元/条,共需发送".concat(Integer.toString(SmsSender.pendingCount))
				.concat(new StringBuffer().append("条（不含通信费），共计")
						.append(money).append("元。客服电话：4000000000").toString()));
		return sb.toString();
	}
}
