package com.drabetro.cloud.base;

public class ReadedItemUtils {
}
