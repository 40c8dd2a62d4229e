/*
 * Builds an uppercase string from phone keypad presses in multi-tap style and keeps it in a record
 * store. Each pressKey call first decides, from the key and the time since the previous press,
 * whether it repeats the last key. cycleLetters then either appends a new letter or replaces the
 * last one. cursor, the index of the last character, is shared by typing, deleting and load, so it
 * must move in step with text. save writes the current text as one record, and load appends that
 * record to the text.
 */
package utilities;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SmsTextInput {
    /**
     * The capacity is only a starting size; the length limit is enforced in cycleLetters.
     */
    private StringBuffer text = new StringBuffer(10);
    /**
     * cursor is -1 while text is empty. With lastKeyTime at 0, the first press never counts as a
     * repeat.
     */
    private int cursor = -1, pressCount = 0, lastKey = -6;
    private long lastKeyTime = 0;

    public String getText() {
        return text.toString();
    }
    
    public void pressKey(int keyCode) {
    	long currentTime = System.currentTimeMillis();
    	// A press of the same key within 1000 ms is a repeat. For example, pressing 2 three times
    	// quickly gives pressCount 0, 1, 2 and ends on 'C'.
    	if ((currentTime - lastKeyTime <= 1000) && keyCode == lastKey) {
    		pressCount++;
    	} else {
    		pressCount = 0;
    	}
    	// This is recorded for every key, including keys that type nothing, so pressing 1 or #
    	// between two presses of the same key breaks the repeat.
    	lastKey = keyCode;
    	lastKeyTime = currentTime;
        switch (keyCode) {
        case Canvas.KEY_NUM1:
            break;
        case Canvas.KEY_NUM2:
            cycleLetters(new char[] { 'A', 'B', 'C' });
            break;
        case Canvas.KEY_NUM3:
            cycleLetters(new char[] { 'D', 'E', 'F' });
            break;
        case Canvas.KEY_NUM4:
            cycleLetters(new char[] { 'G', 'H', 'I' });
            break;
        case Canvas.KEY_NUM5:
            cycleLetters(new char[] { 'J', 'K', 'L' });
            break;
        case Canvas.KEY_NUM6:
            cycleLetters(new char[] { 'M', 'N', 'O' });
            break;
        case Canvas.KEY_NUM7:
            cycleLetters(new char[] { 'P', 'Q', 'R', 'S' });
            break;
        case Canvas.KEY_NUM8:
            cycleLetters(new char[] { 'T', 'U', 'V' });
            break;
        case Canvas.KEY_NUM9:
            cycleLetters(new char[] { 'W', 'X', 'Y', 'Z' });
            break;
        // With a one-entry array, quick repeats of 0 keep overwriting the same space, so typing
        // two spaces needs a pause of over one second.
        case Canvas.KEY_NUM0:
            cycleLetters(new char[] { ' ' });
            break;
        case Canvas.KEY_POUND:
            break;
        case -8: // clear key: delete the last character
        	// On empty text cursor is -1 and nothing is deleted.
        	if((cursor>=0)){
        		text.deleteCharAt(cursor);
        		cursor--;
        	}
            break;
        }
    }
    
    private void cycleLetters(char[] cs){
    	// At cursor 10 the text already holds 11 characters, so new letters are refused; repeats
    	// still cycle the last one.
    	if (cursor == 10 && pressCount == 0) return;
    	if (pressCount == 0) {
			cursor++;
			text.append(cs[0]);
    	} else {
    		// The index wraps around: a fourth quick press of a three-letter key gives pressCount
    		// 3, index 0, and goes back to the first letter.
    		int i = pressCount % cs.length;
			text.setCharAt(cursor, cs[i]);
    	}
    }
    
	public final void save() {
        try{
            // Deleting first leaves the store holding only the record added below. A missing store
            // just means nothing was saved before.
            RecordStore.deleteRecordStore("NAME_RECORD_STORE");
        }catch(RecordStoreNotFoundException e){
        	// everything ok
        }catch(RecordStoreException e){
        	System.out.println("SMSInput.save()\n" + e.toString());
            return;
        }
        RecordStore recordStore = null;
        try{
            recordStore = RecordStore.openRecordStore("NAME_RECORD_STORE", true);
            String text1 = getText();
            // Record layout: byte 0 holds the length, followed by one byte per character; a length
            // of 11 fits in that byte.
            byte[] rawData = new byte[text1.length()+1];
            Utils.storeAsciiString(text1, rawData, 1);
            rawData[0] = (byte)text1.length();
            recordStore.addRecord(rawData, 0, rawData.length);
        }catch (RecordStoreFullException e) {
        	System.out.println("SMSInput.save()\n" + e.toString());
        }catch (RecordStoreNotFoundException e) {
        	System.out.println("SMSInput.save()\n" + e.toString());
        }catch (RecordStoreNotOpenException e) {
        	System.out.println("SMSInput.save()\n" + e.toString());
        }catch (RecordStoreException e) {
        	System.out.println("SMSInput.save()\n" + e.toString());
        }finally{
            if(recordStore != null){
                try{
                    recordStore.closeRecordStore();
                }catch(RecordStoreNotOpenException e){
                }catch(RecordStoreException e){
                	System.out.println("SMSInput.save(): finally\n" + e.toString());
                }
            }
        }
    }
    
    public final void load(){
    	RecordStore recordStore = null;
    	RecordEnumeration rEnum = null;
    	try{
    		// With create set to false, a missing store throws RecordStoreNotFoundException and
    		// the text stays unchanged.
    		recordStore = RecordStore.openRecordStore("NAME_RECORD_STORE", false);
    		rEnum = recordStore.enumerateRecords(null, null, false);
    		if(rEnum.hasNextElement()){
    			byte[] rawData = rEnum.nextRecord();
    			// The record is appended to any existing text rather than replacing it. Adding the
    			// stored length keeps cursor on the last character: empty text plus a 5-character
    			// record moves cursor from -1 to 4.
    			text.append(Utils.readAsciiString(rawData, 1, rawData[0]));
    			cursor += rawData.length - 1;
    		}
    	}catch(RecordStoreNotFoundException e){
    		// everything ok
    	}catch(RecordStoreException e){
    		System.out.println("SMSInput.load()\n" + e.toString());
    	}finally{
    		// The enumeration is destroyed before the store it reads from is closed.
    		if(rEnum != null) rEnum.destroy();
    		if (recordStore != null){
    			try {
    				recordStore.closeRecordStore();
    			} catch (RecordStoreException e) {
    				System.out.println("SMSInput.load(): finally\n" + e.toString());
    			}
    		}
    	}
    }
    
}
