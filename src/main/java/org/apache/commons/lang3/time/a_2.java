/*
 * Formats and parses dates for one pattern, time zone and locale by pairing a FastDatePrinter and
 * a FastDateParser built from the same three values, and exposes them through the java.text.Format
 * contract. Output goes through the printer and parsing goes through the parser. Neither is
 * replaced after construction. The static factory takes instances from a shared cache rather than
 * constructing them.
 */
package org.apache.commons.lang3.time;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class a_2 extends Format {
   /** 
   * Required for serialization support.
   *
   * @see java.io.Serializable
   */
   private static final long serialVersionUID = 2L;

   /** 
   * FULL locale dependent date or time style.
   */
   public static final int FULL = DateFormat.FULL;
   /** 
   * LONG locale dependent date or time style.
   */
   public static final int LONG = DateFormat.LONG;
   /** 
   * MEDIUM locale dependent date or time style.
   */
   public static final int MEDIUM = DateFormat.MEDIUM;
   /** 
   * SHORT locale dependent date or time style.
   */
   public static final int SHORT = DateFormat.SHORT;

   /**
    * The cache builds entries only through the three-argument constructor, so cached instances
    * never carry a century start.
    */
   private static final FormatCache<a_2> cache = new FormatCache<a_2>() {
       @Override
       protected a_2 createInstance(String pattern, TimeZone timeZone, Locale locale) {
           return new a_2(pattern, timeZone, locale);
       }
   };

   private final FastDatePrinter printer;
   private final FastDateParser parser;

   protected a_2(String pattern, TimeZone timeZone, Locale locale) {
       this(pattern, timeZone, locale, null);
   }

   protected a_2(String pattern, TimeZone timeZone, Locale locale, Date centuryStart) {
       printer= new FastDatePrinter(pattern, timeZone, locale);
       parser= new FastDateParser(pattern, timeZone, locale, centuryStart);
   }

   /**
    * Hands a null time zone to the cache, so what null resolves to is decided there and in the
    * printer and parser.
    */
   public static a_2 b(String pattern, Locale locale) {
        return cache.getInstance(pattern, null, locale);
    }

   @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // The field position is ignored, and the printer's full text for obj is appended at the
        // end of the buffer, which is then returned.
        toAppendTo.append(printer.format(obj));
        return toAppendTo;
    }

   @Override
    public Object parseObject(String source, ParsePosition pos) {
        return parser.parseObject(source, pos);
    }

   @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) obj;
        // Only the printer is compared, so two instances that differ just in the parser's century
        // start are equal. hashCode follows the same rule.
        return printer.equals(other.printer);
    }

   @Override
    public int hashCode(){
        return printer.hashCode();
    }

    @Override
    public String toString(){
        return "FastDateFormat[" + printer.getPattern() + "," + printer.getLocale() + "," + printer.getTimeZone().getID() + "]";
    }

   public String a(Date date) {
        return printer.format(date);
    }
}
