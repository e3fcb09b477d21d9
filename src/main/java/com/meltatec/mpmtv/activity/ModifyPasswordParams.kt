/*
 * Named HashMapNull subclass that ResetPasswordActivity fills with the phone, SMS code and new
 * password.
 */
package com.meltatec.mpmtv.activity

import com.meltatec.mpmtv.networks.HashMapNull

class ModifyPasswordParams : HashMapNull()
