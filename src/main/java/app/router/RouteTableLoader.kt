package app.router

class RouteTableLoader : f.g.a.q.c_2 {
    override fun a(routeTable: MutableMap<String, Class<*>>) {
        routeTable.putAll(RouteRegistry.routerMap)
    }
}
