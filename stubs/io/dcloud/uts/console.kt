// Stands in for the uni-app runtime: the page script's console.
package io.dcloud.uts

object console {
	fun log(vararg args: Any?) {
		println(args.joinToString(" "))
	}
}
