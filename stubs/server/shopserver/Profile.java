package shopserver;

import static shopserver.StubServer.shop;

import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The shop's c=users a=getmess: the choices a profile and an address take from the data file
 * (userAttrib: education and industry lists, first item "please choose"; zoning: area code to name).
 */
class Profile {

	static void routes(Map<String, Route> r) {
		r.put("users/getmess", Profile::getMess);
	}

	static Object getMess(Req r) {
		Map<String, Object> out = shop(1, "成功");
		out.put("userAttrib", StubServer.state.map("userAttrib"));
		out.put("zoning", StubServer.state.map("areas"));
		return out;
	}
}
