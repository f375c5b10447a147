/*
 * Converts between bytes and the standard 64-character text form. encode packs each three input
 * bytes into a 24-bit value and emits four alphabet characters. It pads a final one- or two-byte
 * tail with '=' and inserts a space after every fifteen groups. decode runs decodeInto against an
 * in-memory stream. decodeInto skips whitespace before each four-character group, maps characters
 * back through decodeChar, and stops at the first padding character.
 */
package mobi.quarador.music.standard.base64;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
   private static final String TAG = "a";
   /**
    * The character at index i stands for the 6-bit value i; decodeChar inverts this table
    * arithmetically instead of searching it.
    */
   private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

   public Base64() {
   }

   public static String encode(byte[] data) {
      int length = data.length;
      StringBuffer buffer = new StringBuffer(data.length * 3 / 2);
      // end is the last index at which a full three-byte group still starts. For length 7 it is 4,
      // so groups start at 0 and 3, and i ends at 6 with one byte left for the tail.
      int end = length - 3;
      int i = 0;
      int groups = 0;

      while(i <= end) {
         // Masking with 255 stops sign extension, so a byte of -1 contributes 0xFF to its slot
         // rather than setting every higher bit.
         int triple = (data[i] & 255) << 16 | (data[i + 1] & 255) << 8 | data[i + 2] & 255;
         buffer.append(ALPHABET[triple >> 18 & 63]);
         buffer.append(ALPHABET[triple >> 12 & 63]);
         buffer.append(ALPHABET[triple >> 6 & 63]);
         buffer.append(ALPHABET[triple & 63]);
         i += 3;
         // a space after every 15 groups
         if(groups++ >= 14) {
            groups = 0;
            buffer.append(" ");
         }
      }

      // With two bytes left, their 16 bits fill three characters (the last carries two zero bits)
      // and one '=' completes the group of four.
      if(i == length - 2) {
         int triple = (data[i] & 255) << 16 | (data[i + 1] & 255) << 8;
         buffer.append(ALPHABET[triple >> 18 & 63]);
         buffer.append(ALPHABET[triple >> 12 & 63]);
         buffer.append(ALPHABET[triple >> 6 & 63]);
         buffer.append("=");
      } else if(i == length - 1) {
         int triple = (data[i] & 255) << 16;
         buffer.append(ALPHABET[triple >> 18 & 63]);
         buffer.append(ALPHABET[triple >> 12 & 63]);
         buffer.append("==");
      }

      return buffer.toString();
   }

   private static int decodeChar(char c) {
      // The ranges follow the alphabet order: 'A'..'Z' give 0-25, 'a'..'z' give 26-51, '0'..'9'
      // give 52-61.
      if(c >= 65 && c <= 90) {
         return c - 65;
      } else if(c >= 97 && c <= 122) {
         return c - 97 + 26;
      } else if(c >= 48 && c <= 57) {
         return c - 48 + 26 + 26;
      } else {
         switch(c) {
         case 43:
            return 62;
         case 47:
            return 63;
         // Padding counts as zero so a padded group can still be summed; decodeInto returns before
         // writing the bytes those zeros would fill.
         case 61:
            return 0;
         default:
            throw new RuntimeException("unexpected code: " + c);
         }
      }
   }

   public static byte[] decode(String encoded) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      try {
         decodeInto(encoded, stream);
      } catch (IOException e) {
         throw new RuntimeException();
      }

      byte[] bytes = stream.toByteArray();

      try {
         stream.close();
      } catch (IOException e) {
         Log.e(TAG, "IOException: " + e);
         System.err.println("Error while decoding BASE64: " + e.toString());
      }

      return bytes;
   }

   private static void decodeInto(String encoded, OutputStream out) throws IOException {
      int length = encoded.length();
      int i = 0;

      while(true) {
         // whitespace between groups is skipped
         while(i < length && encoded.charAt(i) <= 32) {
            ++i;
         }

         if(i == length) {
            return;
         }

         // Each group must have all four characters present. Any character outside the alphabet,
         // including whitespace inside a group, makes decodeChar throw.
         int triple = (decodeChar(encoded.charAt(i)) << 18) + (decodeChar(encoded.charAt(1 + i)) << 12) + (decodeChar(encoded.charAt(2 + i)) << 6) + decodeChar(encoded.charAt(3 + i));
         out.write(triple >> 16 & 255);
         // '=' in the third position means the group holds one byte, and in the fourth position
         // two bytes. Either case ends decoding, so text after the first padded group is not read.
         if(encoded.charAt(i + 2) == 61) {
            return;
         }

         out.write(triple >> 8 & 255);
         if(encoded.charAt(i + 3) == 61) {
            return;
         }

         out.write(triple & 255);
         i += 4;
      }
   }
}
