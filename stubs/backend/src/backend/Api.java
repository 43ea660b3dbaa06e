// Stand-in for the app's web API server: the endpoints under /ws_bemobile/api/, with the data of seed.json kept in memory.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Api {

    /** An HTTP failure: the status and the error object sent with it. */
    static final class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A request: its query, its Bearer token, and its fields (JSON body, form or multipart text parts). */
    static final class Req {
        Map<String, String> query = new HashMap<>();
        String bearer = "";
        JSONObject in = new JSONObject();
        String fileName, fileType;
        byte[] file;
    }

    private static final class Tok {
        final JSONObject user;
        final boolean refresh;
        final String pair;
        long until;

        Tok(JSONObject user, boolean refresh, String pair, long seconds) {
            this.user = user;
            this.refresh = refresh;
            this.pair = pair;
            this.until = System.currentTimeMillis() + seconds * 1000;
        }
    }

    private static final String[] TIPOS = {"", "Reembolso", "Cirugía programada", "Ingreso hospitalario"};
    private static final String[] FOLIO_FIELDS = {"fecha_Solicitud", "folio", "tipo_Tramite", "póliza", "estatus",
            "puedeVerComentarios", "tipo_Tramite_ID", "puedeAgregarComentarios", "mensajeAgregarComentario"};

    private final Path dir;
    private final long accessSeconds = Long.getLong("backend.accessTokenSeconds", 3600);
    private final long refreshSeconds = Long.getLong("backend.refreshTokenSeconds", 30 * 86400);
    private final Map<String, Tok> tokens = new HashMap<>();
    private JSONObject db;
    private long nextFolio, nextComment, nextFile;

    Api(Path dir) throws Exception {
        this.dir = dir;
        reset();
    }

    /** Back to seed.json: every change, token and counter is dropped. */
    synchronized void reset() throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        db.put("dispositivos", new JSONArray()).put("bitacora", new JSONArray()).put("ayuda", new JSONArray())
                .put("pendientes", new JSONObject());
        tokens.clear();
        nextFolio = 40000;
        nextComment = 999999;
        nextFile = 0;
        JSONArray users = db.getJSONArray("usuarios");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            u.put("certificados", new JSONArray());
            JSONArray claims = u.getJSONArray("tramites");
            for (int j = 0; j < claims.length(); j++) {
                JSONObject c = claims.getJSONObject(j);
                nextFolio = Math.max(nextFolio, c.getLong("folio"));
                JSONArray comments = c.getJSONArray("comentarios");
                for (int k = 0; k < comments.length(); k++) {
                    nextComment = Math.max(nextComment, comments.getJSONObject(k).getLong("id"));
                }
            }
        }
    }

    synchronized void version(String version) throws Exception {
        db.put("versionBemobile", version);
    }

    synchronized String state() {
        return db.toString();
    }

    /** Expires every access token, and every refresh token too when asked. */
    synchronized void expire(boolean refreshToo) {
        for (Tok t : tokens.values()) {
            if (!t.refresh || refreshToo) {
                t.until = 0;
            }
        }
    }

    /** Answers API call {@code name} with the path segments that follow it. */
    synchronized JSONObject call(String name, List<String> seg, Req r) throws Exception {
        JSONObject in = r.in;
        switch (name) {
            case "Authenticate": {
                String pu = in.optString("prefixAndUser");
                int d = pu.indexOf('-');
                JSONObject u = d < 0 ? null : user(pu.substring(0, d), pu.substring(d + 1));
                if (u == null || !u.getString("password").equals(in.optString("password"))) {
                    throw new Fail(400, "Empresa, usuario o contraseña incorrectos");
                }
                if (in.optJSONObject("device") != null) {
                    device(in.getJSONObject("device"), u);
                }
                return ok(session(u).put("userID", u.getString("userID"))
                        .put("changePasswordRequired", u.getString("changePasswordRequired")).put("etiquetas", new JSONObject()));
            }
            case "RefreshToken": {
                Tok t = tokens.get(in.optString("refreshToken"));
                if (t == null || !t.refresh || t.until < System.currentTimeMillis()) {
                    throw new Fail(401, "La sesión expiró");
                }
                return ok(session(t.user));
            }
            case "RegisterAnonymousDevice":
                device(in, null);
                return ok(new JSONObject());
            case "idioma": {
                JSONObject texts = db.getJSONObject("traducciones").optJSONObject(seg.isEmpty() ? "" : seg.get(0));
                JSONArray result = new JSONArray();
                if (texts != null) {
                    for (String label : names(texts)) {
                        result.put(new JSONObject().put("idLabel", String.valueOf(result.length() + 1)).put("label", label)
                                .put("translation", texts.getString(label)));
                    }
                }
                return ok(result);
            }
            case "GetPrincipalLink": {
                // "<lang>/true" from the login screen needs no token; "false" from the home screen sends one.
                if (seg.size() < 2) {
                    auth(r);
                }
                JSONObject link = new JSONObject(db.getJSONObject("ligaPrincipal").toString());
                JSONObject texts = (JSONObject) link.remove("texto");
                link.put("texto", texts.optString(seg.size() < 2 ? "ES-MX" : seg.get(0), texts.getString("ES-MX")));
                return ok(link.put("logo", base64((String) link.remove("logoArchivo"))));
            }
            case "RecoveryPassword":
                if (seg.size() < 2 || user(seg.get(0), seg.get(1)) == null) {
                    throw new Fail(404, "Empresa o usuario no encontrado");
                }
                return ok("Te enviamos un correo para recuperar tu contraseña");
            case "GuardarVisitaNotificacion2": {
                JSONObject u = optAuth(r);
                JSONArray users = db.getJSONArray("usuarios");
                for (int i = 0; i < users.length(); i++) {
                    if (u != null && u != users.getJSONObject(i)) {
                        continue;
                    }
                    JSONArray list = users.getJSONObject(i).getJSONArray("notificaciones");
                    for (int j = 0; j < list.length(); j++) {
                        if (list.getJSONObject(j).getString("id").equals(in.optString("idNotificacion"))) {
                            list.getJSONObject(j).put("leida", true);
                            return ok(new JSONObject());
                        }
                    }
                }
                throw new Fail(404, "Notificación no encontrada");
            }
            case "BITACORA":
            case "RequestHelp": {
                JSONObject u = optAuth(r);
                JSONObject entry = new JSONObject(in.toString()).put("usuario", u == null ? "" : key(u)).put("recibido", now());
                db.getJSONArray(name.equals("BITACORA") ? "bitacora" : "ayuda").put(entry);
                return ok(name.equals("BITACORA") ? new JSONObject() : "Recibimos tu solicitud, te contactaremos pronto");
            }
            case "LogOut": {
                // Always succeeds; a valid token also ends its session.
                Tok t = tokens.get(r.bearer);
                if (t != null && !t.refresh) {
                    tokens.remove(r.bearer);
                    tokens.remove(t.pair);
                }
                dropDevice(in.optString("tokenDevice"));
                return ok(new JSONObject());
            }
            default:
                return withToken(name, seg, r, auth(r));
        }
    }

    /** The calls that need a valid access token. */
    private JSONObject withToken(String name, List<String> seg, Req r, JSONObject u) throws Exception {
        JSONObject in = r.in;
        String folio = in.optString("Folio");
        switch (name) {
            case "UpdateDevice":
                dropDevice(in.optString("previousTokenDevice"));
                device(in, u);
                return ok(new JSONObject());
            case "RemoveAnonymousDevice":
                dropDevice(in.optString("tokenDevice"));
                return ok(new JSONObject());
            case "EstaActivo":
                return ok(new JSONObject().put("activo", u.getString("activo")).put("versionBemobile", db.getString("versionBemobile")));
            case "modulos": {
                boolean datos = "true".equals(r.query.get("incluirDatos"));
                JSONArray mods = new JSONArray(db.getJSONObject("empresas").getJSONObject(u.getString("prefix"))
                        .getJSONArray("modulos").toString());
                for (int i = 0; i < mods.length(); i++) {
                    JSONObject m = mods.getJSONObject(i);
                    int id = m.getInt("moduloID");
                    if (id == 9) {
                        JSONArray links = m.getJSONArray("data");
                        for (int j = 0; j < links.length(); j++) {
                            JSONObject l = links.getJSONObject(j);
                            l.put("logo", base64((String) l.remove("logoArchivo")));
                        }
                    } else if (!datos) {
                        m.remove("data");
                    } else if (id == 0) {
                        m.getJSONObject("data").put("usuario", new JSONObject().put("nombre", u.getString("nombre"))
                                .put("puedeCambiarContrasenia", u.getString("puedeCambiarContrasenia")));
                    } else if (id == 5) {
                        m.put("data", new JSONObject().put("dependientes", u.getJSONArray("dependientes")));
                    }
                }
                return ok(mods);
            }
            case "ObtenerEstilo":
                return ok(new JSONObject().put("logoEmpresaURL", ""));
            case "ObtenerArchivo": {
                String url = r.query.getOrDefault("urlArchivo", "");
                String file = db.getJSONObject("archivos").optString(url, "");
                if (file.isEmpty()) {
                    throw new Fail(404, "Archivo no encontrado");
                }
                String ext = file.substring(file.lastIndexOf('.') + 1);
                return ok(new JSONObject().put("fileType", mime(file)).put("extension", ext).put("file", base64(file)));
            }
            case "ObtenerNotificacionesUsuarioN": {
                JSONArray list = u.getJSONArray("notificaciones");
                int unread = 0;
                for (int i = 0; i < list.length(); i++) {
                    unread += list.getJSONObject(i).getBoolean("leida") ? 0 : 1;
                }
                return ok(unread);
            }
            case "ObtenerNotificacionesUsuario": {
                // ANDROID/0: the whole list; ANDROID/<id>: that notification.
                String id = seg.size() > 1 ? seg.get(1) : "0";
                JSONArray list = u.getJSONArray("notificaciones"), result = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (id.equals("0") || list.getJSONObject(i).getString("id").equals(id)) {
                        result.put(list.getJSONObject(i));
                    }
                }
                return ok(result);
            }
            case "Dependientes":
                return ok(u.getJSONArray("dependientes"));
            case "ConsultarFolios": {
                JSONArray claims = u.getJSONArray("tramites"), result = new JSONArray();
                for (int i = claims.length() - 1; i >= 0; i--) {
                    result.put(new JSONObject(claims.getJSONObject(i), FOLIO_FIELDS));
                }
                return ok(result);
            }
            case "RegistroSiniestro": {
                String tipo = in.optString("TipoSiniestro");
                if (!tipo.matches("[123]")) {
                    return ok(new JSONObject().put("result", "False").put("mensaje", "Tipo de trámite no válido"));
                }
                String newFolio = String.valueOf(++nextFolio);
                u.getJSONArray("tramites").put(new JSONObject().put("folio", newFolio).put("fecha_Solicitud", now())
                        .put("tipo_Tramite_ID", tipo).put("tipo_Tramite", TIPOS[Integer.parseInt(tipo)])
                        .put("póliza", in.optString("NumeroPoliza"))
                        .put("estatus", tipo.equals("3") ? "Registrado" : "Pendiente de documentos")
                        .put("puedeVerComentarios", "true").put("puedeAgregarComentarios", "true")
                        .put("mensajeAgregarComentario", "").put("datos", in)
                        .put("archivos", new JSONArray()).put("comentarios", new JSONArray()));
                return ok(new JSONObject().put("result", "True").put("mensaje", newFolio));
            }
            case "CargarArchivoTramite":
            case "CargarArchivoComentario": {
                JSONObject c = claim(u, folio);
                if (c == null || r.file == null) {
                    return fail(c == null ? "Folio no encontrado" : "Falta el archivo");
                }
                JSONArray to = name.equals("CargarArchivoTramite") ? c.getJSONArray("archivos") : pending(u, folio, false);
                to.put(file(r).put("TipoDocumento", in.optString("TipoDocumento")));
                return ok(String.valueOf(nextFile));
            }
            case "QuitarArchivoTramite":
            case "QuitarArchivoComentario": {
                JSONObject c = claim(u, folio);
                JSONArray from = c == null ? new JSONArray()
                        : name.equals("QuitarArchivoTramite") ? c.getJSONArray("archivos") : pending(u, folio, false);
                for (int i = 0; i < from.length(); i++) {
                    if (from.getJSONObject(i).getString("id").equals(in.optString("idArchivo"))) {
                        from.remove(i);
                        return ok(new JSONObject());
                    }
                }
                return fail("Archivo no encontrado");
            }
            case "TerminarRegistroSiniestro": {
                JSONObject c = claim(u, folio);
                if (c == null) {
                    return fail("Folio no encontrado");
                }
                if (c.getString("estatus").equals("Pendiente de documentos")) {
                    c.put("estatus", "En revisión");
                }
                return ok(new JSONObject());
            }
            case "IniciarNuevoComentario":
                if (claim(u, folio) == null) {
                    return fail("Folio no encontrado");
                }
                pending(u, folio, true);
                return ok(new JSONObject());
            case "EnviarComentarioConArchivos":
            case "EnviarComentarioConArchivo": {
                JSONObject c = claim(u, folio);
                if (c == null || !c.getString("puedeAgregarComentarios").equals("true")) {
                    return fail(c == null ? "Folio no encontrado" : c.getString("mensajeAgregarComentario"));
                }
                // The app URL-encodes the text itself; the form body encodes it once more.
                String text = URLDecoder.decode(in.optString("Comentario"), StandardCharsets.UTF_8);
                JSONArray files = new JSONArray();
                if (name.equals("EnviarComentarioConArchivos")) {
                    files = pending(u, folio, false);
                    db.getJSONObject("pendientes").remove(key(u) + "|" + folio);
                } else if (r.file != null) {
                    files.put(file(r));
                }
                c.getJSONArray("comentarios").put(new JSONObject().put("id", ++nextComment).put("fecha", now())
                        .put("de", u.getString("nombre")).put("comentario", text).put("archivos", files));
                return ok(new JSONObject().put("id", nextComment));
            }
            case "ConsultarComentarios": {
                JSONObject c = claim(u, seg.isEmpty() ? "" : seg.get(0));
                if (c == null) {
                    throw new Fail(404, "Folio no encontrado");
                }
                JSONArray comments = c.getJSONArray("comentarios"), result = new JSONArray();
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject m = comments.getJSONObject(i);
                    result.put(new JSONObject(m, new String[] {"id", "fecha", "de", "comentario"})
                            .put("totalDocumentos", m.getJSONArray("archivos").length()));
                }
                return ok(result);
            }
            case "ConsultarArchivosComentario": {
                JSONArray claims = u.getJSONArray("tramites");
                for (int i = 0; i < claims.length(); i++) {
                    JSONArray comments = claims.getJSONObject(i).getJSONArray("comentarios");
                    for (int j = 0; j < comments.length(); j++) {
                        JSONObject m = comments.getJSONObject(j);
                        if (!seg.isEmpty() && m.getString("id").equals(seg.get(0))) {
                            JSONArray files = m.getJSONArray("archivos"), result = new JSONArray();
                            for (int k = 0; k < files.length(); k++) {
                                JSONObject f = files.getJSONObject(k);
                                result.put(new JSONObject().put("nombre", f.getString("nombre"))
                                        .put("archivo", f.has("local") ? base64(f.getString("local")) : f.getString("archivo")));
                            }
                            return ok(result);
                        }
                    }
                }
                throw new Fail(404, "Comentario no encontrado");
            }
            case "certificado":
                if (r.file == null) {
                    return fail("Falta el archivo");
                }
                u.getJSONArray("certificados").put(file(r).put("descripcion", in.optString("descripcion")).put("fecha", now()));
                return ok(new JSONObject().put("id", nextFile));
            case "CambiarContrasenia":
                if (!u.getString("password").equals(in.optString("contraseniaActual"))) {
                    throw new Fail(400, "La contraseña actual no es correcta");
                }
                if (in.optString("nuevaContrasenia").isEmpty()) {
                    throw new Fail(400, "Escribe la nueva contraseña");
                }
                u.put("password", in.getString("nuevaContrasenia")).put("changePasswordRequired", "false");
                return ok(new JSONObject());
            default:
                throw new Fail(404, "Servicio desconocido: " + name);
        }
    }

    /** Bytes of a file under files/ served at a URL of "archivos" (direct downloads), or null. */
    synchronized byte[] download(String url) throws Exception {
        String file = db.getJSONObject("archivos").optString(url, "");
        return file.isEmpty() ? null : Files.readAllBytes(dir.resolve("files").resolve(file));
    }

    static String mime(String file) {
        return file.endsWith(".pdf") ? "application/pdf" : file.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private JSONObject user(String prefix, String name) throws Exception {
        JSONArray users = db.getJSONArray("usuarios");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("prefix").equals(prefix) && u.getString("user").equals(name)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject auth(Req r) throws Fail {
        JSONObject u = optAuth(r);
        if (u == null) {
            throw new Fail(401, "Sesión no válida o expirada");
        }
        return u;
    }

    private JSONObject optAuth(Req r) {
        Tok t = tokens.get(r.bearer);
        return t == null || t.refresh || t.until < System.currentTimeMillis() ? null : t.user;
    }

    private JSONObject session(JSONObject u) throws Exception {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, new Tok(u, false, refresh, accessSeconds));
        tokens.put(refresh, new Tok(u, true, access, refreshSeconds));
        return new JSONObject().put("accessToken", access).put("refreshToken", refresh);
    }

    private void device(JSONObject dev, JSONObject u) throws Exception {
        dropDevice(dev.optString("tokenDevice"));
        db.getJSONArray("dispositivos").put(new JSONObject(dev.toString()).put("usuario", u == null ? "" : key(u)));
    }

    private void dropDevice(String token) throws Exception {
        JSONArray list = db.getJSONArray("dispositivos");
        for (int i = list.length() - 1; i >= 0; i--) {
            if (list.getJSONObject(i).optString("tokenDevice").equals(token)) {
                list.remove(i);
            }
        }
    }

    private JSONObject claim(JSONObject u, String folio) throws Exception {
        JSONArray claims = u.getJSONArray("tramites");
        for (int i = 0; i < claims.length(); i++) {
            if (claims.getJSONObject(i).getString("folio").equals(folio)) {
                return claims.getJSONObject(i);
            }
        }
        return null;
    }

    /** The files uploaded for the next comment of (user, folio); {@code fresh} starts a new list. */
    private JSONArray pending(JSONObject u, String folio, boolean fresh) throws Exception {
        JSONObject all = db.getJSONObject("pendientes");
        String k = key(u) + "|" + folio;
        if (fresh || !all.has(k)) {
            all.put(k, new JSONArray());
        }
        return all.getJSONArray(k);
    }

    private JSONObject file(Req r) throws Exception {
        String name = r.fileName.substring(r.fileName.lastIndexOf('/') + 1);
        return new JSONObject().put("id", String.valueOf(++nextFile)).put("nombre", name)
                .put("tipo", r.in.optString("type", r.fileType)).put("archivo", Base64.getEncoder().encodeToString(r.file));
    }

    private String base64(String file) throws Exception {
        return file == null || file.isEmpty() ? "" : Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve("files").resolve(file)));
    }

    private static List<String> names(JSONObject o) {
        List<String> list = new java.util.ArrayList<>();
        o.keys().forEachRemaining(list::add);
        return list;
    }

    private static String key(JSONObject u) throws Exception {
        return u.getString("prefix") + "-" + u.getString("user");
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("success", true).put("result", result);
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", false).put("error", new JSONObject().put("code", "400").put("message", message));
    }
}
