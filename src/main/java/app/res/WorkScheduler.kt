package app.res

/** The news notification schedule (NewsScheduler), as NewsWorkersInitializer names it. */
typealias WorkScheduler = app.NewsScheduler
