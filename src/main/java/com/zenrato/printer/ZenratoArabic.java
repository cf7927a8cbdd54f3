package com.zenrato.printer;

import java.util.Arrays;

/**
 * Reorders a logical-order string into visual order and shapes Arabic letters into contextual
 * presentation forms. It then encodes the result either as one byte per character (PFB) or as
 * big-endian UTF-16 (TTF).
 */
public class ZenratoArabic {
    // Debugging
    private static final String TAG = "ZenratoArabic";
    private static final boolean D = false;

    private static final int ARABIC_SINGLE = 0;
    private static final int ARABIC_LAST = 1;
    private static final int ARABIC_FIRST = 2;
    private static final int ARABIC_MIDDLE = 3;

	
	/**
	 * This state is static and carries over between characters and between calls. arabicAutomata
	 * never resets it.
	 */
	private static boolean previousNonJoining = false;
	private static boolean lamCombination = false;

	
    /**
     * Output is filled right to left: a run starting at source index i lands near length-i+l-1. l
     * counts lam-alef merges, each turning two source characters into one, and the final copy
     * drops the first l slots. Example: "ab cd" becomes "cd ab", since Latin runs keep their inner
     * order while runs and spaces are mirrored.
     */
    private static char[] arabicAutomata(String str) {
    	int length = str.length();
		int i = 0, ti = 0, l = 0;
		char[] src = str.toCharArray();
		char [] target = new char[length+1];
			
		while(i < length) {
	    	// Every character at or above 0x060C takes this path, not just the Arabic block.
	    	if(src[i] >= 0x060C) {
				/* arabic */
				
				for(ti = i; ti < length && src[ti] >= 0x060C; ti++);	// find out next non arabic character
				// A single Arabic character standing alone is copied unshaped.
				if(ti-i == 1) {
			    	target[length-i+l-1] = src[i];  /* only one arabic char */
				} else {
			    	target[length-i+l-1] = arabicEncode(src,i,ARABIC_FIRST); 
			    	// A lam-alef ligature consumed the next character, so the alef is skipped and
			    	// one merge is counted.
			    	if(lamCombination) { i++; l++; }
			
			    	int mi;
			    	for(mi=i+1;mi<ti-1;mi++) {
			    		if(lamCombination) {
			    			lamCombination = false;
			    			target[length-mi+l-1] = arabicEncode(src,mi,ARABIC_FIRST); 
			    		} else {
			    			target[length-mi+l-1] = arabicEncode(src,mi,ARABIC_MIDDLE);
			    		}
			    		if(lamCombination) { mi++; l++; }
			    	}
			    	if(ti-i != 1) {
			    		if(lamCombination) {
			    			lamCombination = false;
			    			// A ligature that ended the run leaves mi at ti. Otherwise the last letter
			    			// follows the ligature, which does not join it, so it stands alone.
			    			if(mi < ti) target[length-ti+l] = arabicEncode(src,ti-1,ARABIC_SINGLE);
			    		} else {
			    			// After the loop, mi equals ti-1, the last character of the run.
			    			target[length-ti+l] = arabicEncode(src,mi,ARABIC_LAST);
			    		}
			    	}	
			    	if(lamCombination) { lamCombination = false; }
				}
	    	} else {
				if(src[i] == ' ') {
			    /* handling white space */
			    	i++;
			    	target[length-i+l] = src[i-1];
			    	continue;
				} else {
				/* other languages (en,ko,etc) */
			    	for(ti = i; ti < length && src[ti] != ' ' && src[ti] < 0x060C; ti++);
			    	for(int ii=0;ii<ti-i;ii++) {
			        	target[length-ti+ii+l] = src[i+ii];
			    	}
				}
	     	}
	    
	     	i = ti;
		}
		return Arrays.copyOfRange(target, l, length);
    }

    /**
     * Looks up the isolated presentation form, then offsets it by position: +1 for final, +2 for
     * initial, +3 for medial. Letters flagged isDefault have no initial or medial form, so they
     * fall back to the raw letter or the +1 form. Example: beh 0xFE8F becomes 0xFE92 when medial
     * after a joining letter.
     */
    private static char arabicEncode(char[] chr, int a,int method) {
    	int code = 0;
    	boolean isDefault = false;
    	
    	switch(chr[a]) {
	    case 0x0622: code = 0xFE81; isDefault = true;  break;	/* ARABIC LETTER ALEF WITH MADDA ABOVE */
	    case 0x0623: code = 0xFE83; isDefault = true;  break;	/* ARABIC LETTER ALEF WITH HAMZA ABOVE */
	    case 0x0624: code = 0xFE85; isDefault = true;  break;	/* ARABIC LETTER WAW WITH HAMZA ABOVE */
	    case 0x0625: code = 0xFE87; isDefault = true;  break;	/* ARABIC LETTER ALEF WITH HAMZA BELOW */
	    case 0x0626: code = 0xFE89; break;	/* ARABIC LETTER YEH WITH HAMZA ABOVE */
	    case 0x0627: code = 0xFE8D; isDefault = true;  break;	/* ARABIC LETTER ALEF */
	    case 0x0628: code = 0xFE8F; break;	/* ARABIC LETTER BEH */
	    case 0x0629: code = 0xFE93; isDefault = true;  break;	/* ARABIC LETTER TEH MARBUTA */
	    case 0x062A: code = 0xFE95; break;	/* ARABIC LETTER TEH */
	    case 0x062B: code = 0xFE99; break;	/* ARABIC LETTER THEH */
	    case 0x062C: code = 0xFE9D; break;	/* ARABIC LETTER JEEM */
	    case 0x062D: code = 0xFEA1; break;	/* ARABIC LETTER HAH */
	    case 0x062E: code = 0xFEA5; break;	/* ARABIC LETTER KHAH */
	    case 0x062F: code = 0xFEA9; isDefault = true;  break;	/* ARABIC LETTER DAL */
	    case 0x0630: code = 0xFEAB; isDefault = true;  break;	/* ARABIC LETTER THAL */
	    case 0x0631: code = 0xFEAD; isDefault = true;  break;	/* ARABIC LETTER RA */
	    case 0x0632: code = 0xFEAF; isDefault = true;  break;	/* ARABIC LETTER ZAIN */
	    case 0x0633: code = 0xFEB1; break;	/* ARABIC LETTER SEEN */
	    case 0x0634: code = 0xFEB5; break;	/* ARABIC LETTER SHEEN */
	    case 0x0635: code = 0xFEB9; break;	/* ARABIC LETTER SAD */
	    case 0x0636: code = 0xFEBD; break;	/* ARABIC LETTER DAD */
	    case 0x0637: code = 0xFEC1; break;	/* ARABIC LETTER TAH */
	    case 0x0638: code = 0xFEC5; break;	/* ARABIC LETTER ZAH */
	    case 0x0639: code = 0xFEC9; break;	/* ARABIC LETTER AIN */
	    case 0x063A: code = 0xFECD; break;	/* ARABIC LETTER GHAIN */
	    case 0x0641: code = 0xFED1; break;	/* ARABIC LETTER FEH */
	    case 0x0642: code = 0xFED5; break;	/* ARABIC LETTER QAF */
	    case 0x0643: code = 0xFED9; break;	/* ARABIC LETTER KAF */
	    case 0x0644: code = 0xFEDD; break;	/* ARABIC LETTER LAM */
	    case 0x0645: code = 0xFEE1; break;	/* ARABIC LETTER MEEM */
	    case 0x0646: code = 0xFEE5; break;	/* ARABIC LETTER NOON */
	    case 0x0647: code = 0xFEE9; break;	/* ARABIC LETTER HEH */
	    case 0x0648: code = 0xFEED; isDefault = true;  break;	/* ARABIC LETTER WAW */
	    case 0x0649: code = 0xFEEF; isDefault = true;  break;	/* ARABIC LETTER ALEF MAKSURA */
	    case 0x064A: code = 0xFEF1; break;	/* ARABIC LETTER YEH */
		}
		// Hamza, digits, punctuation and anything else without forms here pass through unshaped
		// and join nothing.
		if(code == 0) { previousNonJoining = true; return chr[a]; }
	
		// A lam followed by one of four alef forms becomes a single ligature. This reads chr[a+1],
		// so it is only reached for first and middle positions.
		if(chr[a] == 0x0644 && method != ARABIC_SINGLE && method != ARABIC_LAST) {
			/* LAM */
	    	switch(chr[a+1]) {
		    	case 0x0622: code = 0xFEF5; lamCombination = true; break;
		    	case 0x0623: code = 0xFEF7; lamCombination = true; break;
		    	case 0x0625: code = 0xFEF9; lamCombination = true; break;
		    	case 0x0627: code = 0xFEFB; lamCombination = true; break;
			default:
		    	break;
			}
	    
			if(lamCombination) {
		    	// The ligature takes its +1 form only when it is medial after a joining letter.
		    	if(method == ARABIC_MIDDLE && previousNonJoining == false) {
					code++;
		    	}
				previousNonJoining = isDefault;
		    	return (char)code;
			}
		}
	     
		switch(method) {
			case ARABIC_SINGLE:
		    	break;
		    	
			case ARABIC_LAST:
				if(isDefault) {
			    	if(previousNonJoining) {
						code = chr[a];
			    	} else {
						code++;
			    	}
				} else {
					if(previousNonJoining) {
				    	code = chr[a];
					} else {
				    	code++; 
					}
				}
		    	break;
		    	
			case ARABIC_FIRST:
				if(isDefault) {
					code = chr[a];
				} else {
					code+=2;
				}
		    	break;
		    	
			case ARABIC_MIDDLE:
				if(isDefault) {
			    	if(previousNonJoining) {
						code = chr[a];
			    	} else {
						code++;
			    	}
				} else {
					if(previousNonJoining) {
				    	code+=2; 
					} else {
				    	code+=3; 
					}
				}
				break;
		}

		previousNonJoining = isDefault;
		return (char)code;
	}

	/**
	 * Produces one byte per character. Arabic comma, semicolon and question mark become their
	 * ASCII forms. Base letters map to the low byte of their isolated form (beh 0x0628 becomes
	 * 0x8F, matching 0xFE8F). Presentation forms keep their low byte, ASCII passes through, and
	 * anything else becomes '?'.
	 */
	private static byte[] convertUnicode2ArabicPFB(char[] str) {
		byte[] target = new byte[str.length];
		
		for(int i=0; i<str.length; i++){
			if(str[i]>=0x060C && str[i]<=0x064A){
				switch(str[i]){
		    	case 0x060C: target[i] = (byte)0x2C; break;				// ,
		    	case 0x061B: target[i] = (byte)0x3B; break;				// ;
		    	case 0x061F: target[i] = (byte)0x3F; break;				// ?
			    case 0x0621: target[i] = (byte)0x80; break;
			    case 0x0622: target[i] = (byte)0x81; break;
			    case 0x0623: target[i] = (byte)0x83; break;
			    case 0x0624: target[i] = (byte)0x85; break;
			    case 0x0625: target[i] = (byte)0x87; break;
			    case 0x0626: target[i] = (byte)0x89; break;
			    case 0x0627: target[i] = (byte)0x8D; break;
			    case 0x0628: target[i] = (byte)0x8F; break;
			    case 0x0629: target[i] = (byte)0x93; break;
			    case 0x062A: target[i] = (byte)0x95; break;
			    case 0x062B: target[i] = (byte)0x99; break;
			    case 0x062C: target[i] = (byte)0x9D; break;
			    case 0x062D: target[i] = (byte)0xA1; break;
			    case 0x062E: target[i] = (byte)0xA5; break;
			    case 0x062F: target[i] = (byte)0xA9; break;
			    case 0x0630: target[i] = (byte)0xAB; break;
			    case 0x0631: target[i] = (byte)0xAD; break;
			    case 0x0632: target[i] = (byte)0xAF; break;
			    case 0x0633: target[i] = (byte)0xB1; break;
			    case 0x0634: target[i] = (byte)0xB5; break;
			    case 0x0635: target[i] = (byte)0xB9; break;
			    case 0x0636: target[i] = (byte)0xBD; break;
			    case 0x0637: target[i] = (byte)0xC1; break;
			    case 0x0638: target[i] = (byte)0xC5; break;
			    case 0x0639: target[i] = (byte)0xC9; break;
			    case 0x063A: target[i] = (byte)0xCD; break;
			    case 0x0641: target[i] = (byte)0xD1; break;
			    case 0x0642: target[i] = (byte)0xD5; break;
			    case 0x0643: target[i] = (byte)0xD9; break;
			    case 0x0644: target[i] = (byte)0xDD; break;
			    case 0x0645: target[i] = (byte)0xE1; break;
			    case 0x0646: target[i] = (byte)0xE5; break;
			    case 0x0647: target[i] = (byte)0xE9; break;
			    case 0x0648: target[i] = (byte)0xED; break;
			    case 0x0649: target[i] = (byte)0xEF; break;
			    case 0x064A: target[i] = (byte)0xF1; break;
					default: 
		    			target[i] = (byte)0x3F;
						break;
		    	}
			}
			else if(str[i]>=0xFE80 && str[i]<=0xFEFC) {
				target[i] = (byte)(str[i] & 0xFF);
			}
			else if(str[i]<0x80) {
				target[i] = (byte)(str[i] & 0xFF);
			}
			else {
		    	target[i] = (byte)0x3F;
			}
    	}

    	return target;
    }
    
    public static byte[] encodePFB(String str) {
    	return convertUnicode2ArabicPFB(arabicAutomata(str));
    }

    /**
     * Each shaped character becomes two bytes, high byte first, so 0xFE8F becomes FE 8F and the
     * output is twice the shaped length.
     */
    public static byte[] encodeTTF(String str) {
        char [] tmpbuf = arabicAutomata(str);
        byte [] result = new byte[tmpbuf.length*2];
        
        for(int i=0,n=0; i<tmpbuf.length; i++,n+=2){
        	result[n] = (byte)((tmpbuf[i]&0xFF00)>>8);
        	result[n+1] = (byte)(tmpbuf[i]&0x00FF);
        }
    	return result;
    }
}
