#!/usr/bin/env python3
"""Replacement for the app's web API on www.filmstills.example, which cannot be had here.

Usage: python3 api_server.py PORT

Listens on 127.0.0.1:PORT and answers requests in proxy form (GET http://www.filmstills.example/...)
for that host only. Every answer is computed from data.json beside this file; likes and votes
change that data in memory while the server runs. Images come from the PNG files in images/.
Prints one line per request.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOST = "www.filmstills.example"
HERE = os.path.dirname(os.path.abspath(__file__))
UPCOMING = "/upcoming/movies/tamil/api/v1.0/"
STILLS = "/stills/actress-stills/api/v1.0/"
NEWS = "/news/tamil/api/v1.0/"
PAGE = 10

with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)


class NotFound(Exception):
    pass


def image_url(name):
    return "http://%s/images/%s.png" % (HOST, name)


def find(items, post_id):
    for item in items:
        if item["post_id"] == post_id:
            return item
    raise NotFound()


def page(rows, type2, startrow):
    """Rows from startrow, at most PAGE, with an ad row after every 4th post."""
    listed = []
    for i, row in enumerate(rows):
        listed.append(dict(row, type2=type2))
        if i % 4 == 3:
            listed.append({"type2": "ads"})
    return listed[startrow:startrow + PAGE]


def post_row(item, image, *extra):
    row = {"post_id": item["post_id"], "post_title": item["post_title"],
           "post_likes": str(item["post_likes"]), "post_imgurl": image_url(image),
           "post_fullurl": image_url(image)}
    for key in extra:
        row[key] = item[key]
    return row


def movie_list(name, startrow):
    movies = sorted((m for m in DATA["movies"] if m["list"] == name), key=lambda m: m["release_date"])
    return page([post_row(m, m["image"], "release_date") for m in movies], "movie", startrow)


def actress_list(posts, startrow):
    return page([post_row(p, p["images"][0]) for p in posts], "post", startrow)


def rating(movie):
    votes = movie["votes"]
    rate = "%.1f" % (sum(votes) / len(votes)) if votes else "0"
    return {"movie_rate": rate, "movie_ratetotal": str(len(votes))}


def details(movie):
    answer = {key: movie[key] for key in ("release_date", "actor_name", "actress_name", "director_name",
                                          "music_director", "genre_name", "trailer_1", "trailer_2")}
    answer.update(rating(movie))
    return answer


def vote(movie, value):
    if value not in ("1", "2", "3", "4", "5"):
        return 400, {"error": "vote must be 1 to 5"}
    movie["votes"].append(int(value))
    return 200, rating(movie)


def like(post, change):
    post["post_likes"] = max(0, post["post_likes"] + change)
    return {"post_likes": post["post_likes"]}


def actress_details(post):
    answer = {"post_id": post["post_id"], "post_title": post["post_title"],
              "post_likes": str(post["post_likes"]), "post_count": str(len(post["images"]) - 1)}
    for i, name in enumerate(post["images"]):
        answer["picture_img%d" % i] = image_url(name)
    return {"posts": [answer]}


def answer(path, query):
    """Returns (status, JSON value) for an API path."""
    arg = lambda name: query.get(name, [None])[0]
    startrow = int(arg("startrow") or 0)
    actress = DATA["actress"]
    by_title = sorted(actress, key=lambda p: p["post_title"].lower())
    routes = {
        UPCOMING + "upcoming_thisweek.php": lambda: movie_list("thisweek", startrow),
        UPCOMING + "upcoming_nowplaying.php": lambda: movie_list("nowplaying", startrow),
        UPCOMING + "upcoming_comingsoon.php": lambda: movie_list("comingsoon", startrow),
        UPCOMING + "movie_details.php": lambda: details(find(DATA["movies"], arg("postid"))),
        UPCOMING + "gettrailer.php": lambda: {"youtube_trailer": find(DATA["movies"], arg("postid"))["trailer_1"]},
        STILLS + "actress_details.php": lambda: actress_details(find(actress, arg("postid"))),
        STILLS + "addlikes.php": lambda: like(find(actress, arg("videoid")), 1),
        STILLS + "removelikes.php": lambda: like(find(actress, arg("videoid")), -1),
        STILLS + "actress_recent.php": lambda: actress_list(sorted(actress, key=lambda p: p["date"], reverse=True), startrow),
        STILLS + "actress_popular.php": lambda: actress_list(sorted(actress, key=lambda p: p["post_likes"], reverse=True), startrow),
        STILLS + "actress_atoz.php": lambda: actress_list(by_title, startrow),
        STILLS + "actress_atozdetails.php": lambda: actress_list(
            [p for p in by_title if p["post_title"].lower().startswith((arg("sort") or "").lower())], startrow),
        STILLS + "actress_search.php": lambda: actress_list(
            [p for p in by_title if arg("search") and arg("search").lower() in p["post_title"].lower()], startrow),
        NEWS + "news_recent.php": lambda: page([post_row(n, n["image"]) for n in sorted(
            DATA["news"], key=lambda n: n["date"], reverse=True)], "post", startrow),
    }
    if path == UPCOMING + "addrate.php":
        return vote(find(DATA["movies"], arg("postid")), arg("vote"))
    if path not in routes:
        raise NotFound()
    return 200, routes[path]()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        host = url.hostname or (self.headers.get("Host") or "").split(":")[0]
        try:
            if host != HOST:
                raise NotFound()
            if url.path.startswith("/images/"):
                name = os.path.basename(url.path)
                with open(os.path.join(HERE, "images", name), "rb") as image:
                    status, body, kind = 200, image.read(), "image/png"
            else:
                status, value = answer(url.path, parse_qs(url.query))
                body, kind = json.dumps(value).encode(), "application/json"
        except (NotFound, OSError):
            status, body, kind = 404, b'{"error": "not found"}', "application/json"
        except ValueError:
            status, body, kind = 400, b'{"error": "bad request"}', "application/json"
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass

    def log_request(self, code="-", size="-"):
        print("%s %s -> %s" % (self.command, self.path, code), flush=True)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
