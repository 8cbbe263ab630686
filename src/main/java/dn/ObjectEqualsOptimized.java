/*
 * Decides whether two loosely typed values count as equal, and turns stored values into short
 * display text. objectEquals runs its checks in a fixed order: the same reference, both blank,
 * both numeric, both readable as date-times, and last the equality of their toString forms.
 * Numeric values go through parseExact first. When either side has no exact decimal form, they go
 * through the double-based compareNumbers instead. Date-time values come from tryParseDateTime,
 * which uses parseLocalDateTime for strings, and are matched to the second. formatForDisplay
 * reuses the same numeric and date detection to shorten a stored string.
 */
package dn;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Every member is static; the only shared state is the formatters and the zone fixed when the
 * class loads.
 */
public class ObjectEqualsOptimized {

    // 线程安全的格式化器（不可变对象，可共享使用）
    private static final List<DateTimeFormatter> FORMATTERS = Collections.unmodifiableList(Arrays.asList(

            DateTimeFormatter.ISO_LOCAL_DATE_TIME,
            DateTimeFormatter.ISO_LOCAL_DATE,
            DateTimeFormatter.ISO_LOCAL_TIME,
            DateTimeFormatter.ISO_ZONED_DATE_TIME,

            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("yyyy-MM-dd"),

            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"),
            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"),

            DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH),
            DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH),

            DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH时mm分ss秒"),
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss z uuuu", Locale.ENGLISH)
    ));

    // Java Date.toString()格式的解析器
    private static final DateTimeFormatter LEGACY_DATE_FORMATTER =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);

    /**
     * The default zone is read once at class load, so a later change to the JVM default zone does
     * not affect how Instant, Date or legacy zoned strings are converted here.
     */
    private static final ZoneId SYSTEM_ZONE = ZoneId.systemDefault();

    // 数字格式化器
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

    // 数字格式化配置
    private static final int DEFAULT_SCALE = 2;
    /**
     * Used with DEFAULT_SCALE by formatForDisplay; HALF_UP rounds a tie away from zero, so -1.125
     * becomes -1.13.
     */
    private static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_UP;

    static {
        // 配置数字格式化器
        NUMBER_FORMAT.setGroupingUsed(false);
        NUMBER_FORMAT.setMinimumFractionDigits(0);
        NUMBER_FORMAT.setMaximumFractionDigits(10); // 最多保留10位小数
    }


    // 预定义的格式化器
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Both patterns serve formatForDisplay and formatSmart; a value whose hour, minute and second
     * are all zero uses the date-only one.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 主比较方法
     */
    public static boolean objectEquals(Object obj1, Object obj2) {
        // 快速路径：引用相等
        if (obj1 == obj2) {
            // Also covers two null arguments and the same instance of any type, including one NaN
            // Double instance that the numeric test below would reject.
            return true;
        }

        // 处理空值
        if (isNull(obj1) && isNull(obj2)) {
            // isNull treats null, "" and whitespace-only text alike, so null equals "  " here; one
            // blank and one non-blank value go on to the later checks.
            return true;
        }

        // 数字比较
        if (isNumberOrStringNumber(obj1) && isNumberOrStringNumber(obj2)) {
            // When both sides are numeric, "1.0" equals 1 and "1e2" equals 100, within a tolerance
            // of 1e-6. Decimal values are compared exactly, so long codes keep every digit.
            BigDecimal exact1 = parseExact(obj1);
            BigDecimal exact2 = parseExact(obj2);
            if (exact1 != null && exact2 != null) {
                // The difference is taken in BigDecimal, so digits beyond double precision count:
                // "12345678901234567890" and "12345678901234567891" differ by 1 and are unequal,
                // while 0.0000005 and 0 differ by less than 1e-6 and are equal.
                return exact1.subtract(exact2).abs().compareTo(BigDecimal.valueOf(1e-6)) < 0;
            }
            // Reached when either side is NaN, infinite, has a type suffix, or overflows or
            // underflows; a NaN on either side makes the double comparison false.
            return compareNumbers(parseNumber(obj1), parseNumber(obj2));
        }

        // 时间比较
        LocalDateTime dt1 = tryParseDateTime(obj1);
        // Only reached when at least one side is not numeric, so a string that Double.parseDouble
        // accepts is read as a date only when compared with a non-numeric value.
        LocalDateTime dt2 = tryParseDateTime(obj2);

        // If only one side parses, the values fall to text comparison, so a LocalDate object
        // 2024-01-01 and the string "2024-01-01 00:00:00" are unequal.
        if (dt1 != null && dt2 != null) {
            return compareLocalDateTimes(dt1, dt2);
        }

        // 字符串比较（最后手段）
        return Objects.toString(obj1, "").equals(Objects.toString(obj2, ""));
    }

    // ==================== 数字处理方法 ====================

    /**
     * 检查是否为空值
     */
    private static boolean isNull(Object obj) {
        // toString is called on every non-null value, so blankness is judged on the text form of
        // any type.
        return obj == null || (obj.toString().trim().isEmpty());
    }

    /**
     * 检查是否为数字或数字字符串
     */
    private static boolean isNumberOrStringNumber(Object obj) {
        return (obj instanceof Number) || (obj instanceof String && isNumeric((String) obj));
    }

    /**
     * 检查字符串是否为数字
     */
    private static boolean isNumeric(String str) {
        // Double.parseDouble ignores surrounding whitespace and accepts "NaN", "Infinity", hex
        // forms and a trailing d or f, so all of these count as numeric here.
        if (str == null || str.isEmpty()) return false;
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 解析数字
     */
    private static double parseNumber(Object obj) {
        if (obj instanceof Number) {
            // A Number loses precision beyond a double here, which is why objectEquals tries
            // parseExact first.
            return ((Number) obj).doubleValue();
        } else if (obj instanceof String) {
            return Double.parseDouble((String) obj);
        }
        // Callers check isNumberOrStringNumber before calling, so objectEquals and
        // formatForDisplay never reach this.
        throw new IllegalArgumentException("无法解析为数字: " + obj.getClass());
    }

    /**
     * Reads a numeric value as an exact decimal. Null where only the double form can stand: "NaN",
     * "Infinity", a trailing "d", or a value that overflows or underflows a double.
     */
    private static BigDecimal parseExact(Object obj) {
        // The double is read first for the overflow and underflow checks below; this call also
        // throws for a non-numeric argument.
        double value = parseNumber(obj);
        try {
            // The text form is parsed rather than the double, so Double 0.1 becomes exactly 0.1
            // and not its binary expansion.
            BigDecimal exact = new BigDecimal(obj.toString().trim());
            // Example: "1e400" gives an infinite double, and "1e-400" gives a double of 0 while
            // the decimal is non-zero; both return null, so objectEquals falls back to
            // compareNumbers.
            return Double.isInfinite(value) || (value == 0 && exact.signum() != 0) ? null : exact;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 比较两个数字
     */
    private static boolean compareNumbers(double num1, double num2) {
        final double EPSILON = 1e-6;
        // The tolerance is absolute: 1000000.0000001 equals 1000000, but 1.000002 does not equal
        // 1, since their difference is 2e-6.
        return Math.abs(num1 - num2) < EPSILON;
    }

    // ==================== 时间解析方法 ====================

    /**
     * 尝试解析为LocalDateTime
     */
    private static LocalDateTime tryParseDateTime(Object obj) {
        // Only strings and the temporal types below are recognized; a LocalDate object, for
        // instance, returns null.
        if (obj == null) return null;

        // 直接类型转换
        if (obj instanceof LocalDateTime) return (LocalDateTime) obj;
        // This drops the zone without converting, so 10:00 in two different zones yields the same
        // LocalDateTime, whereas Instant and Date are shifted into SYSTEM_ZONE.
        if (obj instanceof ZonedDateTime) return ((ZonedDateTime) obj).toLocalDateTime();
        if (obj instanceof OffsetDateTime) return ((OffsetDateTime) obj).toLocalDateTime();
        if (obj instanceof Instant) return ((Instant) obj).atZone(SYSTEM_ZONE).toLocalDateTime();

        // Java Date支持
        if (obj instanceof Date) {
            return ((Date) obj).toInstant().atZone(SYSTEM_ZONE).toLocalDateTime();
        }

        // 字符串解析
        if (obj instanceof String) {
            return parseLocalDateTime((String) obj);
        }

        return null;
    }

    /**
     * 解析字符串为LocalDateTime
     */
    public static LocalDateTime parseLocalDateTime(String dateStr) {
        // Whitespace-only text is treated like null and is never a date.
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return null;
        }

        dateStr = dateStr.trim();

        // 尝试所有格式化器
        for (DateTimeFormatter formatter : FORMATTERS) {
            // FORMATTERS is tried in list order and the first entry that yields a full
            // LocalDateTime wins. A date-only string such as "2024-01-01" fails every entry and is
            // caught by the LocalDate step below. The STRICT entry rejects "2023-02-30 10:00:00"
            // rather than adjusting it.
            try {
                // 根据格式化器类型选择合适的解析方法
                if (formatter.getLocale() != null) {
                    // 有Locale设置的格式化器
                    return LocalDateTime.parse(dateStr, formatter);
                } else {
                    // 使用英文Locale
                    return LocalDateTime.parse(dateStr, formatter.withLocale(Locale.ENGLISH));
                }
            } catch (DateTimeParseException ignore) {
                // 尝试下一个格式化器
            }
        }

        // 尝试解析为LocalDate（无时间部分）
        try {
            LocalDate localDate = LocalDate.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE);
            // The missing time is taken as midnight, so "2024-01-01" compares equal to "2024-01-01
            // 00:00:00".
            return localDate.atStartOfDay();
        } catch (DateTimeParseException ignore) {
            // 继续尝试
        }

        // 尝试解析为ZonedDateTime（带时区的Java Date格式）
        try {
            ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateStr, LEGACY_DATE_FORMATTER);
            // Unlike the ZonedDateTime branch of tryParseDateTime, this step converts the instant
            // into SYSTEM_ZONE before dropping the zone.
            return zonedDateTime.withZoneSameInstant(SYSTEM_ZONE).toLocalDateTime();
        } catch (DateTimeParseException ignore) {
            // 继续尝试
        }

        // 尝试解析为OffsetDateTime（带偏移量）
        try {
            OffsetDateTime offsetDateTime = OffsetDateTime.parse(dateStr);
            // The local part of the text is kept and the offset is discarded.
            return offsetDateTime.toLocalDateTime();
        } catch (DateTimeParseException ignore) {
            // 忽略
        }

        // Null means "not a date", and objectEquals then falls back to text comparison.
        return null;
    }

    /**
     * 比较两个LocalDateTime（精确到秒）
     */
    private static boolean compareLocalDateTimes(LocalDateTime dt1, LocalDateTime dt2) {
        if (dt1 == null && dt2 == null) return true;
        if (dt1 == null || dt2 == null) return false;

        // 精确到秒比较（忽略纳秒）
        return dt1.truncatedTo(ChronoUnit.SECONDS).isEqual(dt2.truncatedTo(ChronoUnit.SECONDS));
    }

    /**
     * 智能格式化日期时间
     * 如果时间部分都是0，只返回日期；否则返回日期时间
     */
    public static String formatSmart(LocalDateTime dateTime) {
        // Fractions of a second are not checked, so 00:00:00.5 is still formatted as a date only.
        if (dateTime == null) return null;

        // 检查时间部分是否都是0
        boolean isMidnight = dateTime.getHour() == 0 &&
                dateTime.getMinute() == 0 &&
                dateTime.getSecond() == 0;

        if (isMidnight) {
            // 只返回日期部分
            return dateTime.format(DATE_FORMATTER);
        } else {
            // 返回完整日期时间
            return dateTime.format(DATETIME_FORMATTER);
        }
    }

    // ==================== 格式化方法 ====================

    /**
     * 格式化对象为用户友好的显示字符串
     * 支持：
     * 1. 数字字符串 -> 保留2位小数，去除尾部0
     * 2. 整数 -> 直接返回整数
     * 3. 日期时间字符串 -> 格式化为字符串
     * 4. 其他 -> 返回字符串形式
     */
    public static String formatForDisplay(String obj) {
        // 处理空值
        try {
            // Null and empty input both give "", while whitespace-only text goes on to the checks
            // below.
            if (obj == null || obj.isEmpty()) {
                return "";
            }
            // The numeric check comes first, so "20240101" is shown as the number 20240101, not as
            // a date.
            if (isNumberOrStringNumber(obj)) {
                // The value is read as an exact decimal where it can be. "3.10" gives "3.1", "5"
                // gives "5" and "2.005" gives "2.01".
                BigDecimal bd = parseExact(obj);
                // This is the fallback where parseExact rejects the value. BigDecimal.valueOf
                // throws for NaN or infinity, and that exception is caught below, so the input
                // comes back unchanged.
                if (bd == null) bd = BigDecimal.valueOf(parseNumber(obj));
                // Example: "1.234567" becomes 1.23. "100" becomes 100.00, stripTrailingZeros turns
                // it into 1E+2, and toPlainString gives "100".
                bd = bd.setScale(DEFAULT_SCALE, DEFAULT_ROUNDING);

                // 去除不必要的零
                String result = bd.stripTrailingZeros().toPlainString();

                // 如果结果以.0结尾（表示整数），去掉.0
                if (result.endsWith(".0")) {
                    result = result.substring(0, result.length() - 2);
                }

                return result;
            }
            // Date-like strings are reformatted: "2024-01-01T10:30" becomes "2024-01-01 10:30:00"
            // and "2024-01-01T00:00:00" becomes "2024-01-01".
            LocalDateTime dateTime = tryParseDateTime(obj);
            if (dateTime != null) {
                // 检查时间部分是否都是0，如果是则只返回日期部分
                boolean isMidnight = dateTime.getHour() == 0 &&
                        dateTime.getMinute() == 0 &&
                        dateTime.getSecond() == 0;

                if (isMidnight) {
                    // 只返回日期部分
                    return dateTime.format(DATE_FORMATTER);
                } else {
                    // 返回完整日期时间
                    return dateTime.format(DATETIME_FORMATTER);
                }
            }
            // A value that is neither numeric nor a date-time comes back as given.
            return obj;
        }catch (Exception e){
            // Any exception during formatting returns the input unchanged instead of reaching the
            // caller.
            return obj;
        }

    }


}
