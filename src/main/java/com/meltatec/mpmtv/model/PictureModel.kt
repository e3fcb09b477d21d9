package com.meltatec.mpmtv.model

/**
 * The "object" of the upLoadImg answer (no member of it is read).
 */
class PictureModel
