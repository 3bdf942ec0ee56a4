package com.hp.storage.identification;

import com.hp.mx.core.nodemanager.MxNode;

import java.util.ArrayList;

/**
 * Management URL of the nodes that the SMI identification finds.
 */
public class SMIIdentificationUtil {

	/**
	 * Sets on the node the management URL it is best launched with, chosen from the remote access
	 * points the device reports: an https URL before an http URL, either before other access info
	 * (host, address), the first of equals. The URL goes to the client attribute
	 * "&lt;source&gt;_ManagementURL" and the ElementName of its access point to
	 * "&lt;source&gt;_ManagementURLName". Nothing changes when the device reports none.
	 *
	 * @param node the device's node
	 * @param urls [0] AccessInfo strings, [1] the ElementName of the same access point
	 * @param source where the URL comes from, e.g. "SMI_S"
	 */
	public static void setPreferredManagementURL(MxNode node, ArrayList[] urls, String source) {
		int best = -1;
		int bestRank = 3;
		for (int i = 0; i < urls[0].size(); i++) {
			String url = ((String) urls[0].get(i)).toLowerCase();
			int rank = url.startsWith("https://") ? 0 : url.startsWith("http://") ? 1 : 2;
			if (rank < bestRank) {
				best = i;
				bestRank = rank;
			}
		}
		if (best >= 0) {
			node.setClientAttribute(source + "_ManagementURL", (String) urls[0].get(best));
			// urls[1] must have at least as many entries as urls[0]. An empty urls[0] leaves best
			// at -1, so nothing is set.
			node.setClientAttribute(source + "_ManagementURLName", (String) urls[1].get(best));
		}
	}
}
