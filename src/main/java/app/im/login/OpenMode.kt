/*
 * Lists three ways to open content, each carrying a fixed integer code.
 */
package app.im.login

enum class OpenMode constructor(val code:Int){
    OPEN_IN_BROWSER(1) , OPEN_IN_WEBVIEW(2) , OPEN_IN_NATIVE(3) ;

}
