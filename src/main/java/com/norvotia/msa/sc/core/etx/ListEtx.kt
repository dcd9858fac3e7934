/*
 * Appends a resolution entry built from a name and a link.
 */
package com.norvotia.msa.sc.core.etx

import com.norvotia.msa.sc.core.pojos.VideoRes

fun ArrayList<VideoRes>.put(name: String, url: String) {
    add(VideoRes(name, url))
}
