/*
 * Checks that parse, under a custom delimiter, keeps wanted keys in input order. Keys written with
 * spaces and other case still match, colons inside values are kept, and unwanted or colon-less
 * items are skipped.
 */
package com.dornemex.spider;

import static org.junit.Assert.assertEquals;

import com.dornemex.infrastructure.utils.KeyValue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class KeyValueParseTest {

    @Test
    public void parsesWantedKeysAtTheDelimiter() {
        KeyValueParse parse = new KeyValueParse();
        parse.setDelimiter("|");
        List<KeyValue<String, String>> list = parse.parse(
                " Fake Id : F1|Referer: https://mp.weixin.qq.com/x?a=1|other: x|no colon",
                Arrays.asList("fakeid", "referer"));
        // Two pairs: "other" is not wanted and "no colon" has no colon.
        assertEquals(2, list.size());
        assertEquals("fakeid", list.get(0).getKey());
        assertEquals("F1", list.get(0).getValue());
        assertEquals("referer", list.get(1).getKey());
        assertEquals("https://mp.weixin.qq.com/x?a=1", list.get(1).getValue());
    }
}
