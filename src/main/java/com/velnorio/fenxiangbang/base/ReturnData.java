package com.velnorio.fenxiangbang.base;

// 接口返回数据(RegisterActivity只声明了此类型的字段)
public class ReturnData {
}
