package com.ralrebex.mikecrm.home.contact;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token that makes each entry under "d" parse as a Map<String, String>.
 */
class ExportContactActivity$2 extends TypeToken<Map<String, String>> {

	final ExportContactActivity activity;

	ExportContactActivity$2(ExportContactActivity activity) {
		this.activity = activity;

	}
}
