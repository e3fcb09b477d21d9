package com.meltatec.mpmtv.activity

import com.yalantis.ucrop.UCropActivity

/**
 * The app's crop screen: uCrop's, as it is (crops the picked image into the destination and
 * returns it).
 */
class MyUCropActivity : UCropActivity()
