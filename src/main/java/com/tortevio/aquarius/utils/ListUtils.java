package com.tortevio.aquarius.utils;

import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
