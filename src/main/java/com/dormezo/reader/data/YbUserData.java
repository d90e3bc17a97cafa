package com.dormezo.reader.data;

/*
 * 个人信息类
 */
public class YbUserData {
}
