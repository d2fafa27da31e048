/*
 * Generic API reply envelope where isSuccess holds only when code equals 200, so null or any other
 * code means failure.
 */
package com.dallalor.zenratia.net

import java.io.Serializable

open class ResponseData<T> : Serializable {
	var data: T? = null
		private set

	var msg: String? = null
		private set

	var code: Int? = 0

	val isSuccess: Boolean
		get() = code == 200

	override fun toString(): String {
		return "ResponseData(msg=" + msg + ", code=" + code + ", data=" + data + ")"
	}
}
