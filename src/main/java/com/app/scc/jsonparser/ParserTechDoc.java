/*
 * Turns the reply's SameModel and SimilarModels arrays into two lists of ClsTechDocParts, one
 * object per JSON row, and sets them on the response as object and objectSameData.
 */
package com.app.scc.jsonparser;

import com.app.scc.model.ClsTechDocParts;
import com.app.scc.network.ClsNetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/* export-common-part-data: object = same-model parts, objectSameData = similar-model parts. */
public class ParserTechDoc extends BaseParser {
	public ParserTechDoc(ClsNetworkResponse response) {
		super(response);
	}

	@Override
	protected void onData(Object data) throws JSONException {
		JSONObject json = (JSONObject) data;
		response.setObject(parts(json.optJSONArray("SameModel")));
		response.setObjectSameData(parts(json.optJSONArray("SimilarModels")));
	}

	/**
	 * A missing array gives an empty list, never null, so both results can be iterated; a row that
	 * is not an object throws JSONException from getJSONObject.
	 */
	private ArrayList<ClsTechDocParts> parts(JSONArray rows) throws JSONException {
		ArrayList<ClsTechDocParts> list = new ArrayList<ClsTechDocParts>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ClsTechDocParts part = new ClsTechDocParts();
			part.setPartNumber(text(row, "PartNumber"));
			part.setDescription(text(row, "Description"));
			part.setMake(text(row, "Make"));
			part.setCost(text(row, "Cost"));
			part.setRetail(text(row, "Retail"));
			// The JSON keys differ from the setter names here (QuantityInstock, ModelNo), so
			// renaming either side breaks the mapping.
			part.setQuantityInStock(text(row, "QuantityInstock"));
			part.setModelNumber(text(row, "ModelNo"));
			list.add(part);
		}
		return list;
	}
}
