/*
 * Static string helpers: emptiness tests, number formatting, pattern checks (email, QQ number,
 * 11-digit mobile, Chinese, emoji), HTML img handling, URL query parsing and building, regex
 * replacement with protected regions, and password checks. Most methods stand alone. The
 * formatTwoDecimal overloads share the public static DecimalFormat field, and isValidPwd chains
 * containsChinese, containsEmoji and a pattern, showing a toast for the first rule that fails.
 * Null handling differs from method to method: some map null to a default and others throw.
 */
package com.dallalor.core.util;

import android.text.TextUtils;

import com.nulabinc.zxcvbn.Zxcvbn;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 判空
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Wider than TextUtils.isEmpty: also true for whitespace-only text and for "null" in any
        // letter case, e.g. "NULL".
        return str == null || str.toLowerCase().equals("null") ||"".equals(str.trim());
    }

    public static boolean isSingleByteChar(String str) {
        if (str != null) {
            try {
                // The counts are equal only when every char is one UTF-8 byte (U+0000–U+007F); any
                // other char, or a surrogate pair, adds bytes. An empty string gives true and null
                // gives false.
                if (str.getBytes("utf-8").length != str.length()) {
                    return false;
                }
            }catch (Exception e){

            }
            return true;
        }
        return false;
    }
    /**
     *
     * @param str
     * @return
     */
    public static String formatTwoDecimal(String str) {
        // Only null or "" give "0.00"; whitespace or non-numeric text reaches Double.valueOf and
        // throws NumberFormatException.
        if(TextUtils.isEmpty(str)) {
            return "0.00";
        }else {
            // Uses the shared "0.00" formatter, which rounds half-even by default: "3.14159" gives
            // "3.14".
            return format.format(Double.valueOf(str));
        }
    }

    /**
     *
     * @param str
     * @return
     */
    public static String formatSingle(String str) {
        if(TextUtils.isEmpty(str)){
            return "0.0";
        }else {
            // ROUND_DOWN truncates toward zero: "2.79" gives "2.7" and "-2.79" gives "-2.7";
            // non-numeric text throws NumberFormatException.
            return new BigDecimal(str).setScale(1, BigDecimal.ROUND_DOWN).toString();
        }
    }

    /**
     * 数字格式化：保留前面两位小数
     * @param number 数字
     * @return
     */
    public static String formatTwoDecimal(double number){
        return format.format(number);
    }
    /**
     * 数字格式化,保留规定小数位数,不足位数自动补0
     * @param decimal
     *      小数点位数
     * @return
     */
    public static String formatNumber(double number , int decimal){
        return formatNumber(number , decimal,null);
    }

    /**
     * 数字格式化,保留规定小数位数,不足位数自动补0
     * @param decimal
     *      小数点位数
     * @return
     */
    public static String formatNumber(String number , int decimal){
        try
        {
            // Any parse failure, including null, returns "" instead of throwing.
            return formatNumber(Double.parseDouble(number),decimal,null);
        } catch (Exception e)
        {
        }
        return "";
    }

    /**
     * 数字格式化 可自定义小数位数
     *      小数点位数
     * @return
     */
    public static String formatNumber(double number , int decimal , RoundingMode roundingMode){
        if(decimal <= 0){
            // The int cast truncates: 2.9 gives "2" and -2.9 gives "-2"; values beyond the int
            // range clamp to Integer.MAX_VALUE or MIN_VALUE.
            return (int)number+"";
        }
        StringBuilder format = new StringBuilder();
        // Builds the pattern "#0." plus one 0 per decimal place; e.g. decimal 3 gives "#0.000", so
        // 1.5 formats as "1.500".
        format.append("#0.");
        for(int i = 1;i<=decimal;i++){
            format.append("0");//用来补值
        }
        DecimalFormat decimalFormat = new DecimalFormat(format.toString());
        // With null, DecimalFormat keeps its default HALF_EVEN rounding.
        if(roundingMode != null){
            decimalFormat.setRoundingMode(roundingMode);
        }
        return decimalFormat.format(number);
    }

    /**
     * 判断是否为邮件地址
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        String str = "^[0-9A-Za-z][\\.-_0-9A-Za-z]*@[0-9A-Za-z]+(\\.[0-9A-Za-z]+)+$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }
    /**
     * 判断是否为qq
     * @param qq
     * @return
     */
    public static boolean isQQ(String qq) {
        // A first digit 1–9 followed by 4 to 11 digits: 5 to 12 digits in total, with no leading
        // zero.
        String check = "^[1-9][0-9]{4,11}$";
        Pattern p = Pattern.compile(check);
        Matcher m = p.matcher(qq);
        return m.matches();
    }

    /**
     * 判断字符是否为合法字符(非emoji)
     * @param codePoint
     * @return
     */
    private static boolean isNonEmojiCharacter(char codePoint) {
        // Works per UTF-16 char. Surrogate halves 0xD800–0xDFFF fall outside every range, so any
        // character beyond U+FFFF is reported as emoji; control chars other than 0, tab, LF and CR
        // also fail, as do 0xFFFE and 0xFFFF.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * 判断是否包含emoji表情
     * @param source
     * @return
     */
    public static boolean containsEmoji(String source) {
        // A null source throws NullPointerException.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isNonEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否包含中文
     * @param string
     * @return
     */
    public static boolean containsChinese(String string) {
        // find() is used, so a single CJK ideograph in U+4E00–U+9FA5 anywhere in the text is
        // enough.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(string);
        return matcher.find();
    }

    /**
     * 获取异常堆栈信息
     * @param t
     * @return
     */
    public static String getStackInfo(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        // Closing flushes the PrintWriter into the StringWriter before it is read.
        printWriter.close();
        return writer.toString();
    }

    /**
     * 将浮点数转为不带多余0的普通字符串
     * @param f
     * @return
     */
    public static String getPrettyNumber(double f) {
        // 舍去多余的0,并且不用科学计数法
        return BigDecimal.valueOf(f).stripTrailingZeros().toPlainString();
    }

    /**
     * 获取浮点类型数字的 小数点之后的位数
     * @return
     * @param number
     * 字符串类型 浮点数
     *
     */
    public static int getNumberDecimalDigits(String number) {
        int decimal = 0;
        // Scientific notation is expanded first; e.g. "1.2E-3" becomes "0.0012" and counts 4
        // digits. An E at index 0 is not handled this way.
        if (number.toUpperCase().indexOf("E") > 0) {
            // 如果是科学计数法的 就提前转唯一的字符串
            number =  getPrettyNumber(Double.parseDouble(number));
        }
        int i = number.indexOf(".");
        // Digits are counted as written, so "12.50" gives 2; a leading dot, as in ".5", sits at
        // index 0 and gives 0.
        if (i > 0) {
            decimal = number.length() - 1 - i;
        }
        return decimal;
    }


    /**
     * <p>
     * 判断是否为中国移动手机号码。
     *
     * @param mobiles
     * @return boolean
     */
    public static boolean isChinaMobile(final String mobiles) {
        //首先判断是否为手机号码
        if (null == mobiles) return false;
        // Checks the length, then the pattern: exactly 11 digits starting with 1.
        if (11 != mobiles.length()) return false;
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 去掉html中的img标签
     * @param html
     * @return
     */
    public static String trimHtmlImgs(String html) {
        // Removes img opening tags up to their first ">", plus closing tags. The tag name must be
        // all lower or all upper case, so "<Img ...>" stays.
        return html.replaceAll("(<(img|IMG)(.*?)(>|></(img|IMG)>|/>))|</img>|</IMG>", "");
    }

    /**
     * 获取html中所有img标签的src地址, 没有时返回null
     * @param html
     * @return
     */
    public static ArrayList<String> getImgsFromHtml(String html) {
        // Group 2 is the attribute text up to the tag's first ">".
        Matcher imgMatcher = Pattern.compile("<(img|IMG)(.*?)(>|></(img|IMG)>|/>)").matcher(html);
        ArrayList<String> imgs = null;
        boolean found = imgMatcher.find();
        while (found) {
            String attrs = imgMatcher.group(2);
            Matcher srcMatcher = Pattern.compile("(src|SRC)=(\"|')(.*?)(\"|')").matcher(attrs);
            if (srcMatcher.find()) {
                // The list is created lazily, so null, not an empty list, means no img with a
                // quoted src was found.
                if (imgs == null) {
                    imgs = new ArrayList<>();
                }
                // Group 3 is the text between the quotes after src=; tags without src are skipped.
                imgs.add(srcMatcher.group(3));
            }
            found = imgMatcher.find();
        }
        return imgs;
    }

    /**
     * 浮点数格式化 保留 小数 decimal 位
     * @param val
     * @param decimal
     * @return
     */
    public static String formatDot(String val,int decimal){
        double dVal = 0;
        try {
            // Null or unparseable text falls back to 0, which formats as "0".
            dVal = Double.parseDouble(val);
        } catch (Exception e) {
        }
        return formatDot(dVal,decimal);
    }



    /**
     * format backs both formatTwoDecimal overloads.
     */
    public static DecimalFormat format = new DecimalFormat("0.00");
    public static DecimalFormat singleformat = new DecimalFormat("0.0");

    /**
     * 浮点数格式化 保留 小数 decimal 位
     * @param val
     * @param decimal
     * @return
     */
    public static String formatDot(double val,int decimal){
        // 格式化金额，去掉“,”
        NumberFormat nf = NumberFormat.getNumberInstance();
        // This sets the maximum, not the minimum, fraction digits, so trailing zeros are dropped:
        // 2.5 with decimal 2 gives "2.5".
        nf.setMaximumFractionDigits(decimal);// 设置保留小数最大位数
        nf.setRoundingMode(RoundingMode.HALF_UP);// 设置舍入模式，四舍五入
        // With a locale that groups thousands with commas, stripping "," turns "1,234.57"
        // (1234.5678, decimal 2) into "1234.57".
        return nf.format(val).replace(",", "");
    }

    /**
     * 浮点数格式化 保留 小数 decimal 位 - 可以自定义 模式
     * @param val
     * @param decimal
     * @return
     */
    public static String formatDot(double val,int decimal,RoundingMode roundingMode){
        // 格式化金额，去掉“,”
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(decimal);// 设置保留小数最大位数
        // Same as the two-argument version but with the caller's rounding mode; e.g. DOWN turns
        // 1234.5678 with decimal 2 into "1234.56".
        nf.setRoundingMode(roundingMode);// 设置舍入模式
        return nf.format(val).replace(",", "");
    }
    /**
     * 获取 文本中的域名(存在网址url 就替换后面访问参数)
     * @param strContent
     * @return 示例：http://www.qq.com/
     *
     */
    public static String getDomainHost(String strContent){
        String result = null;
        String reg = "^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}(/)";
        Matcher m = Pattern.compile(reg).matcher(strContent);
        if(m.find()){
            result = m.group();
            // Every "https" in the match becomes "http".
            result = result.replace("https","http");
        }
        return result;
    }
    /**
     *
     * 解析出url参数中指定key的值 如"index.jsp?Action=del&id=123"，key为id时返回123
     * @param url  url地址
     * @param key 指定参数key 只取这个
     * @return 参数值
     *
     */
    public static String parseURLParam(String url, String key) {
        String valueStr = null;
        // Only the text after the first '?' is searched; the result is null when there is none.
        url = truncateUrlPage(url);
        if (url == null) {
            return null;
        }
        String[] arrSplit = null;
        arrSplit = url.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                if(key.equals(arrSplitEqual[0])){
                    // The first match is returned. An "=" inside a value cuts it short, so "a=1=2"
                    // gives "1" for key a.
                    return arrSplitEqual[1];
                }
            } else if(!arrSplitEqual[0].equals("")){
                // Segments without a value, such as "x" or "id=", make a key that is not found
                // give "" instead of null; e.g. "p?id=" with key id returns "".
                valueStr = "";
            }
        }
        return valueStr;
    }
    /**
     *
     * 去掉url中的路径，留下请求参数部分
     * @param strURL url地址
     * @return url请求参数部分
     *
     */
    public static String truncateUrlPage(String strURL) {
        String strAllParam = null;String[] arrSplit = null;
        strURL = strURL.trim();
        // The URL is split on every '?', so "a?x=1?y=2" keeps only "x=1"; "a?" yields null because
        // trailing empty pieces are dropped.
        arrSplit = strURL.split("[?]");

        // A trimmed URL of one character or less gives null; a null URL throws
        // NullPointerException at trim.
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }
    /**
     *
     * 拼接参数到URL上
     * @param url url地址
     * @return url地址
     *
     */
    public static String appendUrl(String url,Map<String, Object> paramMap) {
        if (paramMap != null && !paramMap.isEmpty()) {
            String params = buildQueryString(paramMap);
            // An existing query is joined with "&", otherwise a new one starts with "?"; a null or
            // empty map leaves url unchanged.
            if (url.indexOf("?") >= 0) {
                url += "&" + params;
            } else {
                url += "?" + params;
            }
        }
        return url;
    }

    public static String buildQueryString(Map<String, Object> paramMap) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (paramMap != null && !paramMap.isEmpty()) {
            // Pairs follow the map's iteration order. Each key and each value's toString is
            // URL-encoded as UTF-8; e.g. {q: "a b"} gives "q=a+b".
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return sb.toString();
    }

    /**
     *
     * 判断是否为富文本
     * @param strContent  String
     * @return boolean
     *
     */
    public static boolean isRichText(String strContent)
    {

        // Uses this class's isEmpty, so "null" or whitespace-only text is not rich text.
        if(isEmpty(strContent))
        {
            return false;
        }

        boolean result = false;

        try
        {
            // 匹配HTML标签
            final String regxpForHtml =  "<\\w+.*?>";
            // DOTALL lets a tag span lines; this first pass only needs something shaped like
            // <word...>.
            Pattern pattern = Pattern.compile(regxpForHtml,Pattern.DOTALL);

            Matcher matcher = pattern.matcher(strContent);

            if(matcher.find())
            {
                // 文件内显示的文字为entity类型的转义字符，无法匹配正则表达式，所以进行二次匹配
                String strTmp = strContent.toLowerCase();
                // These are prefix checks, so "<h" also matches <html> or <head>. For example, "a
                // <b>x</b>" passes the regex but matches no prefix, so it returns false.
                if(strTmp.contains("<h") || strTmp.contains("<p") || strTmp.contains("<a")
                        || strTmp.contains("<img") || strTmp.contains("<ol") || strTmp.contains("<ul"))
                {
                    // 匹配到含有这些标签的表示是文件
                    result =  true;
                }
                else if(strTmp.contains("<li") || strTmp.contains("<em") || strTmp.contains("<span")
                        || strTmp.contains("<strong") || strTmp.contains("<span") || strTmp.contains("<br")
                        || strTmp.contains("<form") || strTmp.contains("<fieldset") || strTmp.contains("<font")
                        || strTmp.contains("<table") || strTmp.contains("<tr") || strTmp.contains("<th")
                        || strTmp.contains("<td") || strTmp.contains("<label") || strTmp.contains("<hr")
                        || strTmp.contains("<style") || strTmp.contains("<input"))
                {
                    // 匹配到含有这些标签的表示是文件
                    result =  true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static double reduceValue(String value1,String value2)
    {
        double result = 0;
        double v1 = 0;
        double v2 = 0;

        try
        {
            v1 = Double.parseDouble(value1);
            v2 = Double.parseDouble(value2);
        }
        catch(Exception e)
        {
            // A null or unparseable input makes the whole result 0, not just that operand; "5.5"
            // and "2" give 3.5.
            return result;
        }

        result = v1 - v2;

        return result;
    }

    /**
     * 正则式替换
     * @param str
     * @param regex
     * @param replacement
     * @return
     */
    public static String replaceAll(String str,String regex,String replacement) {
        // regex and replacement follow String.replaceAll rules, so $ and backslash in replacement
        // are special.
        return str.replaceAll(regex,replacement);
    }
    private static boolean isNullOrEmptyNoTrim(String s) {
        // Unlike isEmpty, whitespace-only or "null" text counts as present.
        return s == null ? true : s.isEmpty();
    }

    /**
     * 忽略某些正则匹配
     * @param input 输入内容
     * @param filterRgx 过滤正则
     * @param regex 匹配正则
     * @param replace 替换字符串
     * @return 被替换的字符串
     */
    public static String replaceAllOutRegex(String input, String filterRgx,String regex,String replace)
    {
        // Any null or empty argument, including replace, returns input unchanged.
        if(isNullOrEmptyNoTrim(input) || isNullOrEmptyNoTrim(filterRgx) || isNullOrEmptyNoTrim(regex) || isNullOrEmptyNoTrim(replace))
        {
            return input;
        }
        // The filter comes first in the alternation, so where both branches could match at a
        // position, the filter wins. The filter's own capture groups shift the group numbers that
        // $n in replace refers to.
        Pattern p = Pattern.compile("(" + filterRgx + ")|" + regex);

        Matcher m = p.matcher(input);

        StringBuffer buffer = new StringBuffer();

        while(m.find())
        {
            //在捕获组1中出现了输入内容中的内容，表明过滤成功，不对该组进行替换

            if(m.group(1) == null)
            {
                // A null group 1 means the regex branch matched, so replace is applied under
                // appendReplacement's $ and backslash rules.
                m.appendReplacement(buffer,replace);
            }
            else
            {
                // Filter matches are copied back verbatim, and quoting keeps their $ or backslash
                // from being read as references. E.g. input "a1 [b2]" with filter "\[.*?\]", regex
                // "\d" and replace "#" gives "a# [b2]".
                m.appendReplacement(buffer, Matcher.quoteReplacement(m.group(1)));
            }

        }
        // Copies the text after the last match.
        m.appendTail(buffer);

        return buffer.toString();

    }

    /**
     * 计算密码强度
     * @param pwd 密码
     * @param userName 用户名/邮箱
     * @return  0-4，出现异常时返回1
     */
    public static int checkPwdStrength(String pwd, String userName){
        if(TextUtils.isEmpty(pwd)) return 0;
        try{
            ArrayList<String> userInputs = new ArrayList<>();
            // The user name is passed to zxcvbn as user input, so passwords built from it can
            // score lower.
            if (!TextUtils.isEmpty(userName)) userInputs.add(userName);
            Zxcvbn zxcvbn = new Zxcvbn();
            return zxcvbn.measure(pwd, userInputs).getScore();
        }catch (Exception e){
        }
        // Any exception from the estimator gives 1; an empty password gives 0.
        return 1;
    }
    /**
     * 使用GBK编码方式 检测字符串所占字节是否超出限制
     *
     * @param str
     * @return
     */
    public static boolean checkCharValid(String str,int maxByteLength) {
        if(str == null){
            return true;
        }
        boolean b = true;
        int sum;
        Charset set = Charset.forName("GBK");
        // GBK counts each Chinese character as 2 bytes and each ASCII char as 1, e.g. "ab中" is 4;
        // null is always valid.
        sum = str.getBytes(set).length;
        System.out.println("长度:"+sum);
        if (sum > maxByteLength) {
            b = false;
        }
        return b;
    }

    /**
     * 判断密码格式是否正确
     *
     * @return
     */
    public static boolean isValidPwd(String password) {

        // Chinese and emoji are tested first so the toast names the specific problem; the pattern
        // below would reject them too.
        if (containsChinese(password)) {
            ToastUtil.showToastShort("密码不能含有中文");
            return false;
        }
        if (containsEmoji(password)) {
            ToastUtil.showToastShort("密码不能含有表情");
            return false;
        }
        // Allows 8–20 chars from letters, digits and @#$%&*_; the lookaheads reject all-digit or
        // all-letter strings, e.g. "abc12345" passes and "abcdefgh" fails.
        boolean pwdIsValid = Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z@#$%&*_]{8,20}$", password);
        if (!pwdIsValid) {
            ToastUtil.showToastShort("密码应为长度8到20位的字母加数字组合,不能有空格");
        }
        return pwdIsValid;

    }
}
