/*
 * Splits text on a configurable literal delimiter, newline by default. Keeps only items whose key
 * matches one of the wanted keys and returns them in input order.
 */
package com.dornemex.spider;

import com.dornemex.infrastructure.utils.KeyValue;
import com.dornemex.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 键值对文本解析器，每项的格式为'key: value'。
 */
public class KeyValueParse {

    /**
     * 按分隔符拆分内容，返回键名与所需键匹配（忽略大小写和空格）的键值对，键名使用所需键的写法。
     */
    public List<KeyValue<String, String>> parse(String content, List<String> wantedKeys) {
        List<KeyValue<String, String>> list = new ArrayList<>();
        if (StringUtils.isEmpty(content)) {
            return list;
        }
        // Pattern.quote makes the delimiter literal, so "|" is not read as regex alternation.
        // split also drops trailing empty items.
        for (String item : content.split(Pattern.quote(delimiter))) {
            // 只在第一个':'处拆分，值中可能还有':'（如referer）。
            int index = item.indexOf(':');
            if (index < 0) {
                continue;
            }
            String key = normalize(item.substring(0, index));
            for (String wantedKey : wantedKeys) {
                // Keys are compared after removing all whitespace and ignoring case, so " Fake Id
                // " matches fakeid. The first matching wanted key wins, and a key that appears
                // twice in the content yields two pairs.
                if (key.equalsIgnoreCase(normalize(wantedKey))) {
                    list.add(new KeyValue<>(wantedKey, item.substring(index + 1).trim()));
                    break;
                }
            }
        }
        return list;
    }

    private static String normalize(String key) {
        return key.replaceAll("\\s", "");
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    private String delimiter = "\n";
}
