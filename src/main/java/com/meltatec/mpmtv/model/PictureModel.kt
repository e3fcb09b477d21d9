package com.meltatec.mpmtv.model

/**
 * The "object" of the upLoadImg answer, kept as the server gave it (no member of it is read): the
 * page's callback receives it whole.
 */
class PictureModel : LinkedHashMap<String, Any?>()
