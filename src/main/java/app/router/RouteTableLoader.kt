/*
 * Gives the router the entries RouteRegistry.routerMap holds when handle is called; entries added
 * later are not copied.
 */
package app.router

import com.chenenyu.router.template.RouteTable

class RouteTableLoader : RouteTable {
    override fun handle(routeTable: MutableMap<String, Class<*>>) {
        routeTable.putAll(RouteRegistry.routerMap)
    }
}
