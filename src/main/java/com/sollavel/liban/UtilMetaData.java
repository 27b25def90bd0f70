/*
 * Loads a tree of types from a tab-separated asset file and answers lookups by a node's last code.
 * initData must run first. It parses every line into a TreeNode_Type and keeps the nodes two ways:
 * in file order in typeNodeAry for the choosing dialog, and by name in nodeByName for the path and
 * label lookups. The lookup methods read only nodeByName and showDialog_TreeByList reads only
 * typeNodeAry, so both stay empty until initData has filled them. splitPath and joinCodes
 * normalise paths so that stored and looked-up paths agree.
 */
package com.sollavel.liban;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A tree of types read from an asset file. Each line is "path<TAB>label", the path being codes
 * joined by ":" (e.g. "1:12	笔记本电脑"); a parent's line comes before its children's. A node's
 * name is its last code, so codes are unique over the whole file. Empty lines and lines starting
 * with "#" are skipped.
 */
public class UtilMetaData {
	static final String LogTag = UtilMetaData.class.getSimpleName();

	/** Separator of codes in a path, and of labels in a path's display text. */
	static final String PathSeparator = ":";
	static final String PathNameToShowSeparator = "-";

	public static class TreeNode_Type {
		/** last code of the path, e.g. "12" */
		public String name;
		/** label shown to the user, e.g. "笔记本电脑" */
		public String text;
		/** full path, e.g. "1:12" */
		public String pathValue;
		/** name of the parent node, null at the top */
		public String parentName;
		/** 0 for a top node, 1 for its children, ... */
		public int level;
	}

	public final String metaDataFileName;
	/** every node in file order; the type choosing dialog lists them in this order */
	public ArrayList<TreeNode_Type> typeNodeAry = new ArrayList<TreeNode_Type>();
	/**
	 * Maps a node's last code to its node. When two lines end in the same code, the later line
	 * wins here while both stay in typeNodeAry.
	 */
	HashMap<String, TreeNode_Type> nodeByName = new HashMap<String, TreeNode_Type>();

	public UtilMetaData(String metaDataFileName) {
		this.metaDataFileName = metaDataFileName;
	}

	/** Reads the asset file into typeNodeAry (replacing what was read before). */
	public void initData(Context ctx) {
		// Parsing goes into fresh collections that replace the fields only after the whole file is
		// read, so a bad line or a read error leaves the earlier data untouched.
		ArrayList<TreeNode_Type> nodes = new ArrayList<TreeNode_Type>();
		HashMap<String, TreeNode_Type> byName = new HashMap<String, TreeNode_Type>();
		try {
			InputStream is = ctx.getAssets().open(metaDataFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String t = line.trim();
					if (t.length() == 0 || t.startsWith("#")) {
						continue;
					}
					// Only the first tab splits the line; any later tab stays inside the label.
					int tab = t.indexOf('\t');
					if (tab < 0) {
						throw new RuntimeException("bad line in " + metaDataFileName + ": " + line);
					}
					String path = t.substring(0, tab).trim();
					String label = t.substring(tab + 1).trim();
					// Blank codes are dropped, so a path made only of separators gives no codes
					// and is rejected below.
					String[] codes = splitPath(path);
					if (codes.length == 0) {
						throw new RuntimeException("bad path in " + metaDataFileName + ": " + line);
					}
					TreeNode_Type node = new TreeNode_Type();
					node.name = codes[codes.length - 1];
					node.text = label;
					// Rebuilt from the trimmed codes, so " 1 : 12 " and "1::12" are both stored as
					// "1:12".
					node.pathValue = joinCodes(codes);
					node.level = codes.length - 1;
					// The parent comes from the path alone and is not looked up, so it is set even
					// when no line defines that code.
					node.parentName = codes.length > 1 ? codes[codes.length - 2] : null;
					nodes.add(node);
					byName.put(node.name, node);
				}
			} finally {
				// Closing the reader also closes the asset stream it wraps.
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read asset " + metaDataFileName, e);
		}
		typeNodeAry = nodes;
		nodeByName = byName;
	}

	/**
	 * Returns null both for a null name and for a name that no line defined; callers treat both as
	 * unknown.
	 */
	TreeNode_Type getNodeByName(String name) {
		if (name == null) {
			return null;
		}
		return nodeByName.get(name);
	}

	/** The node's path, e.g. "1:12" for "12"; "" for an empty or unknown name. */
	public String getNodePathValueAsStr(String name) {
		TreeNode_Type node = getNodeByName(name);
		return node == null ? "" : node.pathValue;
	}

	/**
	 * The labels along the node's path joined by "-", e.g. "电脑数码-笔记本电脑"; an unknown name is
	 * shown as it is, null as "".
	 */
	public String getNodePathNameToShow(String name) {
		TreeNode_Type node = getNodeByName(name);
		if (node == null) {
			return name == null ? "" : name;
		}
		// For "1:12" this looks up "1" and then "12" and joins their labels; a code with no line
		// of its own is shown as the bare code.
		StringBuilder sb = new StringBuilder();
		String[] codes = splitPath(node.pathValue);
		for (int i = 0; i < codes.length; i++) {
			TreeNode_Type n = nodeByName.get(codes[i]);
			if (sb.length() > 0) {
				sb.append(PathNameToShowSeparator);
			}
			sb.append(n == null ? codes[i] : n.text);
		}
		return sb.toString();
	}

	/** The last code of a path: "1:12" gives "12"; null or empty gives "". */
	public static String getTypeNameFromPath(String path) {
		String[] codes = splitPath(path);
		return codes.length == 0 ? "" : codes[codes.length - 1];
	}

	/** The smallest (last) type of a stored type string: ":1:12:" gives "12"; empty gives "". */
	public static String getSmallestTypeFromTypeStrs(String typeStrs) {
		return getTypeNameFromPath(typeStrs);
	}

	/**
	 * Shows all nodes in file order (children indented under their parent); listener's which is
	 * the index into typeNodeAry.
	 */
	public AlertDialog showDialog_TreeByList(Context ctx, DialogInterface.OnClickListener listener) {
		// Each level adds two ideographic (full-width) spaces before the label, so a node at level
		// 2 starts with four.
		String[] items = new String[typeNodeAry.size()];
		for (int i = 0; i < items.length; i++) {
			TreeNode_Type node = typeNodeAry.get(i);
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < node.level; k++) {
				sb.append("\u3000\u3000");
			}
			sb.append(node.text);
			items[i] = sb.toString();
		}
		return UtilUI.showDialog_List(ctx, items, listener);
	}

	/**
	 * Trims each piece and drops empty ones, so leading, trailing and doubled separators vanish:
	 * ":1:12:" gives ["1", "12"], and null gives an empty array.
	 */
	static String[] splitPath(String path) {
		ArrayList<String> codes = new ArrayList<String>();
		if (path != null) {
			for (String part : path.split(PathSeparator)) {
				String p = part.trim();
				if (p.length() > 0) {
					codes.add(p);
				}
			}
		}
		return codes.toArray(new String[codes.size()]);
	}

	static String joinCodes(String[] codes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < codes.length; i++) {
			if (i > 0) {
				sb.append(PathSeparator);
			}
			sb.append(codes[i]);
		}
		return sb.toString();
	}
}
