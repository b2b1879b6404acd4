package com.selvator.downloadOption.downloadIng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 下载任务集合
public final class DownIngConstants {
	// 正在下载任务列表
	public static List<String> listUrl = new ArrayList<String>();
	// 任务线程集合
	public static Map<String,Async> mapTask = new HashMap<String,Async>();
}
