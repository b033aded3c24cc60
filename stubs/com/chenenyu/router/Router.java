// Stand-in for the Router library (com.chenenyu.router): a route table of name -> Activity, matchers that
// decide whether a URI opens a route, and build(url).go(context), which starts the matched Activity with the
// URI's query parameters (and whatever the matchers put in the request) as extras.
package com.chenenyu.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.chenenyu.router.matcher.AbsMatcher;
import com.chenenyu.router.template.RouteTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Router {
    private static final Map<String, Class<?>> routeTable = new LinkedHashMap<>();
    private static final List<AbsMatcher> matchers = new ArrayList<>();

    private Router() {
    }

    public static void handleRouteTable(RouteTable table) {
        table.handle(routeTable);
    }

    public static void registerMatcher(AbsMatcher matcher) {
        matchers.add(matcher);
        Collections.sort(matchers, (a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
    }

    public static IRouter build(String url) {
        return context -> go(context, new RouteRequest(Uri.parse(url)));
    }

    /** The route a URI names directly: "name?a=1", "scheme://name/?a=1". */
    static String routeName(Uri uri) {
        String s = uri.toString();
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        int scheme = s.indexOf("://");
        if (scheme >= 0) s = s.substring(scheme + 3);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    private static boolean go(Context context, RouteRequest request) {
        Uri uri = request.getUri();
        Bundle extras = request.getExtras();
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                extras.putString(key, uri.getQueryParameter(key));
            }
        }
        String direct = routeName(uri);
        for (Map.Entry<String, Class<?>> route : routeTable.entrySet()) {
            boolean matched = route.getKey().equals(direct);
            for (int i = 0; !matched && i < matchers.size(); i++) {
                matched = matchers.get(i).match(context, uri, route.getKey(), request);
            }
            if (matched && Activity.class.isAssignableFrom(route.getValue())) {
                Intent intent = new Intent(context, route.getValue());
                intent.putExtras(request.getExtras());
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
