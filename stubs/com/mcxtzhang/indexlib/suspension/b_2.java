// Stand-in for com.mcxtzhang.indexlib.suspension.b_2 (indexlib's pinyin sorting under its shortened name).
package com.mcxtzhang.indexlib.suspension;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public final class b_2 {
    public static <T extends BaseIndexPinyinBean> List<T> a(List<T> rows) {
        return PinYinUtils.setvvv(rows);
    }
}
