/*
 * Request parameter names whose presence alone selects an action in the servlets' doGet handlers,
 * which only test them for null, plus a relative REST path.
 */
package fr.inria.gemo.axml.ui.client;

public class ActiveXMLClientConstants {
	
	public static String TYPE_PROGRESS = 			"tProgress";
	public static String TYPE_ACTIVATE = 			"tActivate";
	public static String TYPE_EVALUATE = 			"tEvaluate";
	public static String TYPE_EVALUATE_NODE = 		"tEvaluateNode";
	public static String TYPE_EVALUATE_NOTIFY = 	"tEvaluateNotify";
	public static String TYPE_OPTIMIZE = 			"tOptimize";
	public static String TYPE_OPTIMIZE_EVALUATE =	"tOptimizeEvaluate";
	public static String TYPE_GEN_IMG = 			"tGenImg";
	
	public static String URL_EXIST = "../exist/rest/";
	
}
